package shape;

/**
 * 可接收形状外观模型的对象。
 */
public interface ShapeAppearanceAware {
    /**
     * 设置新的形状外观模型。
     */
    void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
