/*
 * Immutable holder of one int choice, set in the constructor and read through getChooserType.
 */
package be.alrator.android.partenamut.events;

/**
 * The picture source chosen on the last tips slide: 0 camera, 1 library.
 */
public class ScanSlideShowEvent {

    private int chooserType;

    public ScanSlideShowEvent(int chooserType) {
        this.chooserType = chooserType;
    }

    public int getChooserType() {
        return chooserType;
    }
}
