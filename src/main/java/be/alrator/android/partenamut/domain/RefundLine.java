/*
 * Holds a Refund reference, which the constructor leaves null.
 */
package be.alrator.android.partenamut.domain;

public class RefundLine {

    private Refund refund = null;

    public RefundLine(String lineElements) {
    }

    public Refund getRefund() {
        return refund;
    }

}
