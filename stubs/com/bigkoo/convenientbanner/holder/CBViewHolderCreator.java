// Replacement for ConvenientBanner's CBViewHolderCreator: supplies the page layout and its holder.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    /** Wraps a page view inflated from getLayoutId(). */
    Holder createHolder(View itemView);

    int getLayoutId();
}
