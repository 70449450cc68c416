/*
 * Writes one two-field section to a ByteWriter: field 1 holds the measurer's result, or 0 with no
 * measurer, and field 0 holds 0. It returns the writer's position afterwards.
 */
package app.core;

public final class FlowLayoutHelper extends SetUtils {
    public SizeMeasurer measurer;

    public final int measureContent(ByteWriter byteWriter) {
        SizeMeasurer sizeMeasurer = this.measurer;
        int iMeasure = sizeMeasurer != null ? sizeMeasurer.measure(byteWriter) : 0;
        byteWriter.beginSection(2);
        byteWriter.writeInt(1, iMeasure);
        byteWriter.writeInt(0, 0);
        int iBytesWritten = byteWriter.getPosition();
        byteWriter.seek(iBytesWritten);
        return iBytesWritten;
    }
}
