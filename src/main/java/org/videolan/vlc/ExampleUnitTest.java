/*
 * Empty public class declaring no members, so it currently performs no checks.
 */
package org.videolan.vlc;

public class ExampleUnitTest {
}
