/*
 * Immutable value that pairs a text with two long values, tcIn and tcOut.
 */
package com.velvivio.moviereading.misc;

public class Subtitle
{
    public final long tcIn;
    public final long tcOut;
    public final String text;
    public Subtitle(long tcIn, long tcOut, String text)
    {
        this.tcIn = tcIn;
        this.tcOut = tcOut;
        this.text = text;
    }
}
