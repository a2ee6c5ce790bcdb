/*
 * Empty public class with no fields or methods, so it runs no test code.
 */
package org.videolan.vlc;

public class ExampleInstrumentedTest {
}
