/*
 * Contract for a canvas that takes a title and reports its size.
 */
package de.seldadex.midlet;

public interface TitledCanvas {
    void setTitle(String title);

    int getWidth();

    int getHeight();
}
