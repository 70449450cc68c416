/*
 * Base shape configuration holding one ShapeAppearanceModel. By default no side is rounded, every
 * edge is Edge.NONE, there is no shadow and the setters do nothing, so subclasses override what
 * they vary. Equality and hashing go through the overridable getters, not the stored appearance.
 */
package app.core;

import android.view.View;

import java.util.Objects;

public class ShapeConfig {

  /**
   * Built once at class load from the builder chain; createShapeAppearance returns this shared
   * model whatever its arguments.
   */
  public static final ShapeAppearanceModel defaultConfig =
      new ShapeAppearanceBuilder().useDefaults().corner.getTopLeftShape().corner.getTopRightShape().corner.getShapeAppearance();

  public final ShapeAppearanceModel shapeAppearance;

  public ShapeConfig(ShapeAppearanceModel shapeAppearance) {
    this.shapeAppearance = shapeAppearance;
  }

  public ShapeAppearanceModel createShapeAppearance(
      int corner, int left, int right, int bottom) {
    return defaultConfig;
  }

  public void onAttach(View v) {}

  public boolean isTopRounded() {
    return false;
  }

  public boolean isBottomRounded() {
    return false;
  }

  public ShapeAppearanceModel getShapeAppearance() {
    return shapeAppearance;
  }

  public Edge getTopEdge() {
    return Edge.NONE;
  }

  public Edge getBottomEdge() {
    return Edge.NONE;
  }

  public ShapeAppearanceModel getTopLeftShape() {
    return shapeAppearance;
  }

  public ShapeAppearanceModel getTopRightShape() {
    return shapeAppearance;
  }

  public Edge getEdge(int position) {
    return Edge.NONE;
  }

  public void setEdges(Edge[] edges) {
  }

  public ShadowConfig getShadowConfig() {
    return null;
  }

  public void setCornerSize(int size) {
  }

  public void setShapeAppearance(ShapeAppearanceModel shapeAppearance) {
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof ShapeConfig)) {
      return false;
    }

    ShapeConfig that = (ShapeConfig) object;
    // Two base configs holding different appearances compare equal, because every compared getter
    // returns the same defaults.
    return isTopRounded() == that.isTopRounded()
        && isBottomRounded() == that.isBottomRounded()
        && Objects.equals(getTopEdge(), that.getTopEdge())
        && Objects.equals(getBottomEdge(), that.getBottomEdge())
        && Objects.equals(getShadowConfig(), that.getShadowConfig());
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        isTopRounded(), isBottomRounded(), getTopEdge(), getBottomEdge(), getShadowConfig());
  }
}
