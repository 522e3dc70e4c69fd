/*
 * Describes a shape by four corners and four edges: each corner has a treatment and a size, each
 * edge a treatment. Models are made through the nested Builder, either directly or from theme
 * styles and view attributes, where each corner's values fall back to shared values and then to a
 * given default. Derivation methods copy a model into a Builder, change corner sizes and build a
 * new model, leaving the original untouched. isRoundRect tells whether, for given bounds, the
 * shape reduces to equal rounded corners with plain edges.
 */
package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import app.material.ThemeAttrs;

public class ShapeAppearanceModel {
    /**
     * One shared RelativeCornerSize built from fraction 0.5, available to callers without creating
     * a new instance each time.
     */
    public static final CornerSize HALF_RELATIVE_CORNER_SIZE = new RelativeCornerSize(0.5F);
    /**
     * Package-private so the nested Builder can copy them directly; the model has no setters, so a
     * new shape always comes from a Builder.
     */
    CornerTreatment topLeftCorner;
    CornerTreatment topRightCorner;
    CornerTreatment bottomRightCorner;
    CornerTreatment bottomLeftCorner;
    CornerSize topLeftCornerSize;
    CornerSize topRightCornerSize;
    CornerSize bottomRightCornerSize;
    CornerSize bottomLeftCornerSize;
    EdgeTreatment topEdge;
    EdgeTreatment rightEdge;
    EdgeTreatment bottomEdge;
    EdgeTreatment leftEdge;


    /**
     * Uses the same defaults as a fresh Builder: default corner and edge treatments with absolute
     * sizes of zero.
     */
    public ShapeAppearanceModel() {
        this.topLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
        this.topRightCorner = ShapeTreatments.createDefaultCornerTreatment();
        this.bottomRightCorner = ShapeTreatments.createDefaultCornerTreatment();
        this.bottomLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
        this.topEdge = ShapeTreatments.createDefaultEdgeTreatment();
        this.rightEdge = ShapeTreatments.createDefaultEdgeTreatment();
        this.bottomEdge = ShapeTreatments.createDefaultEdgeTreatment();
        this.leftEdge = ShapeTreatments.createDefaultEdgeTreatment();
    }

    /**
     * Copies references from the builder; later setter calls on that builder replace its own
     * references and do not reach this model, though the treatment and size objects themselves are
     * shared.
     */
    private ShapeAppearanceModel(ShapeAppearanceModel.Builder builder) {
        this.topLeftCorner = builder.topLeftCorner;
        this.topRightCorner = builder.topRightCorner;
        this.bottomRightCorner = builder.bottomRightCorner;
        this.bottomLeftCorner = builder.bottomLeftCorner;
        this.topLeftCornerSize = builder.topLeftCornerSize;
        this.topRightCornerSize = builder.topRightCornerSize;
        this.bottomRightCornerSize = builder.bottomRightCornerSize;
        this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
        this.topEdge = builder.topEdge;
        this.rightEdge = builder.rightEdge;
        this.bottomEdge = builder.bottomEdge;
        this.leftEdge = builder.leftEdge;
    }

    public static ShapeAppearanceModel.Builder builder() {
        return new ShapeAppearanceModel.Builder();
    }

    /**
     * Reads a shape from a style, using an absolute size of zero for any corner size the style
     * leaves out; a defaultResId of zero reads overrideResId alone.
     */
    public static ShapeAppearanceModel.Builder builderFromStyle(Context context, int overrideResId, int defaultResId) {
        return builderFromStyleDefault(context, overrideResId, defaultResId, 0);
    }

    private static ShapeAppearanceModel.Builder builderFromStyleDefault(Context context, int overrideResId, int defaultResId, int defaultCornerSize) {
        return builderFromStyleAndDefault(context, overrideResId, defaultResId, new AbsoluteCornerSize((float)defaultCornerSize));
    }

    /**
     * When defaultResId is non-zero, the context is wrapped in a theme made from overrideResId and
     * attributes are read from the style defaultResId, so values in defaultResId win and any it
     * leaves out come from the overrideResId theme. builderFromAttributesAndDefault passes the
     * base appearance first and the overlay second, so an overlay setting only cornerSizeTopLeft
     * keeps every other value of the base appearance.
     */
    private static ShapeAppearanceModel.Builder builderFromStyleAndDefault(Context context, int overrideResId, int defaultResId, CornerSize defaultCornerSize) {
        if (defaultResId != 0) {
            context = new ContextThemeWrapper(context, overrideResId);
            overrideResId = defaultResId;
        }

        TypedArray a = context.obtainStyledAttributes(overrideResId, ThemeAttrs.ShapeAppearance);

        ShapeAppearanceModel.Builder builder;
        try {
            // Each corner's family falls back to cornerFamily, which falls back to 0; sizes follow
            // the same chain through cornerSize down to defaultCornerSize. For example, a style
            // with cornerSize 8dp and a fraction only for cornerSizeTopLeft gives three corners of
            // 8dp converted to pixels and a relative top-left corner.
            int cornerFamily = a.getInt(ThemeAttrs.ShapeAppearance_cornerFamily, 0);
            int cornerFamilyTopLeft = a.getInt(ThemeAttrs.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
            int cornerFamilyTopRight = a.getInt(ThemeAttrs.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
            int cornerFamilyBottomRight = a.getInt(ThemeAttrs.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
            int cornerFamilyBottomLeft = a.getInt(ThemeAttrs.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);
            CornerSize cornerSize = getCornerSize(a, ThemeAttrs.ShapeAppearance_cornerSize, defaultCornerSize);
            CornerSize cornerSizeTopLeft = getCornerSize(a, ThemeAttrs.ShapeAppearance_cornerSizeTopLeft, cornerSize);
            CornerSize cornerSizeTopRight = getCornerSize(a, ThemeAttrs.ShapeAppearance_cornerSizeTopRight, cornerSize);
            CornerSize cornerSizeBottomRight = getCornerSize(a, ThemeAttrs.ShapeAppearance_cornerSizeBottomRight, cornerSize);
            CornerSize cornerSizeBottomLeft = getCornerSize(a, ThemeAttrs.ShapeAppearance_cornerSizeBottomLeft, cornerSize);
            // Each int-and-size setter applies the treatment first and the read size after it, so
            // the size from the style replaces any size the treatment carries.
            builder = new ShapeAppearanceModel.Builder().setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft).setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight).setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight).setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
        } finally {
            // Recycled in finally so the TypedArray is released even when reading throws, in which
            // case no builder is returned.
            a.recycle();
        }

        return builder;
    }

    public static ShapeAppearanceModel.Builder builderFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return builderFromAttributesDefault(context, attrs, defStyleAttr, defStyleRes, 0);
    }

    public static ShapeAppearanceModel.Builder builderFromAttributesDefault(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
        return builderFromAttributesAndDefault(context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize((float)defaultCornerSize));
    }

    /**
     * Reads only the two style references from the view attributes and recycles that array before
     * resolving corners from those styles, with the base appearance as overrideResId and the
     * overlay as defaultResId.
     */
    public static ShapeAppearanceModel.Builder builderFromAttributesAndDefault(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CornerSize defaultCornerSize) {
        TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrs.MaterialShape, defStyleAttr, defStyleRes);
        int shapeAppearanceResId = a.getResourceId(ThemeAttrs.MaterialShape_shapeAppearance, 0);
        int shapeAppearanceOverlayResId = a.getResourceId(ThemeAttrs.MaterialShape_shapeAppearanceOverlay, 0);
        a.recycle();
        return builderFromStyleAndDefault(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
    }

    /**
     * Returns the default when the index holds no value. A value of type 5 becomes an absolute
     * size through complexToDimensionPixelSize, rounded to whole pixels, and type 6 becomes a
     * relative size from getFraction with base and parent base 1, so "50%" gives 0.5. Any other
     * type falls back to the default.
     */
    private static CornerSize getCornerSize(TypedArray a, int index, CornerSize defaultValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defaultValue;
        } else {
            return (CornerSize)(value.type == 5 ? new AbsoluteCornerSize((float)TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics())) : (value.type == 6 ? new RelativeCornerSize(value.getFraction(1.0F, 1.0F)) : defaultValue));
        }
    }

    public EdgeTreatment getBottomEdge() {
        return this.bottomEdge;
    }

    public CornerTreatment getBottomLeftCorner() {
        return this.bottomLeftCorner;
    }

    public CornerSize getBottomLeftCornerSize() {
        return this.bottomLeftCornerSize;
    }

    public CornerTreatment getBottomRightCorner() {
        return this.bottomRightCorner;
    }

    public CornerSize getBottomRightCornerSize() {
        return this.bottomRightCornerSize;
    }

    public EdgeTreatment getLeftEdge() {
        return this.leftEdge;
    }

    public EdgeTreatment getRightEdge() {
        return this.rightEdge;
    }

    public EdgeTreatment getTopEdge() {
        return this.topEdge;
    }

    public CornerTreatment getTopLeftCorner() {
        return this.topLeftCorner;
    }

    public CornerSize getTopLeftCornerSize() {
        return this.topLeftCornerSize;
    }

    public CornerTreatment getTopRightCorner() {
        return this.topRightCorner;
    }

    public CornerSize getTopRightCornerSize() {
        return this.topRightCornerSize;
    }

    /**
     * True only when all four edges are exactly EdgeTreatment and not a subclass, all four corners
     * are RoundedCornerTreatment or a subclass of it, and all four sizes resolved against these
     * bounds equal the top-left one by exact float comparison. Sizes are resolved on each call, so
     * the answer holds only for the bounds passed.
     */
    public boolean isRoundRect(RectF bounds) {
        boolean edgeCondition = this.leftEdge.getClass().equals(EdgeTreatment.class) && this.rightEdge.getClass().equals(EdgeTreatment.class) && this.topEdge.getClass().equals(EdgeTreatment.class) && this.bottomEdge.getClass().equals(EdgeTreatment.class);
        float topLeftCornerSize = this.topLeftCornerSize.getCornerSize(bounds);
        boolean cornerSizeCondition = this.topRightCornerSize.getCornerSize(bounds) == topLeftCornerSize && this.bottomLeftCornerSize.getCornerSize(bounds) == topLeftCornerSize && this.bottomRightCornerSize.getCornerSize(bounds) == topLeftCornerSize;
        boolean cornerCondition = this.topRightCorner instanceof RoundedCornerTreatment && this.topLeftCorner instanceof RoundedCornerTreatment && this.bottomRightCorner instanceof RoundedCornerTreatment && this.bottomLeftCorner instanceof RoundedCornerTreatment;
        return edgeCondition && cornerSizeCondition && cornerCondition;
    }

    /**
     * The builder starts with this model's references, so chained setters produce a new model and
     * leave this one as it was.
     */
    public ShapeAppearanceModel.Builder toBuilder() {
        return new ShapeAppearanceModel.Builder(this);
    }

    /**
     * Replaces all four sizes with the same absolute value and keeps treatments and edges; 12f
     * gives four corners of AbsoluteCornerSize(12f).
     */
    public ShapeAppearanceModel withCornerSize(float cornerSize) {
        return this.toBuilder().setAllCornerSizes(cornerSize).build();
    }

    public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
        return this.toBuilder().setAllCornerSizes(cornerSize).build();
    }

    /**
     * Calls op once per corner, in the order top-left, top-right, bottom-left, bottom-right, and
     * stores each result as that corner's size in a new model; treatments and edges carry over.
     */
    public ShapeAppearanceModel transformCornerSizes(ShapeAppearanceModel.CornerSizeUnaryOperator op) {
        return this.toBuilder().setTopLeftCornerSize(op.apply(this.getTopLeftCornerSize())).setTopRightCornerSize(op.apply(this.getTopRightCornerSize())).setBottomLeftCornerSize(op.apply(this.getBottomLeftCornerSize())).setBottomRightCornerSize(op.apply(this.getBottomRightCornerSize())).build();
    }

    /**
     * Mutable collector of the same twelve values as the model. Each setter replaces one or more
     * references and returns this for chaining, and build can be called repeatedly, each time
     * giving a new model from the current values.
     */
    public static final class Builder {
        private CornerTreatment topLeftCorner;
        private CornerTreatment topRightCorner;
        private CornerTreatment bottomRightCorner;
        private CornerTreatment bottomLeftCorner;
        private CornerSize topLeftCornerSize;
        private CornerSize topRightCornerSize;
        private CornerSize bottomRightCornerSize;
        private CornerSize bottomLeftCornerSize;
        private EdgeTreatment topEdge;
        private EdgeTreatment rightEdge;
        private EdgeTreatment bottomEdge;
        private EdgeTreatment leftEdge;

        public Builder() {
            this.topLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
            this.topRightCorner = ShapeTreatments.createDefaultCornerTreatment();
            this.bottomRightCorner = ShapeTreatments.createDefaultCornerTreatment();
            this.bottomLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
            this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
            this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
            this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
            this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
            this.topEdge = ShapeTreatments.createDefaultEdgeTreatment();
            this.rightEdge = ShapeTreatments.createDefaultEdgeTreatment();
            this.bottomEdge = ShapeTreatments.createDefaultEdgeTreatment();
            this.leftEdge = ShapeTreatments.createDefaultEdgeTreatment();
        }

        public Builder(ShapeAppearanceModel other) {
            this.topLeftCorner = other.topLeftCorner;
            this.topRightCorner = other.topRightCorner;
            this.bottomRightCorner = other.bottomRightCorner;
            this.bottomLeftCorner = other.bottomLeftCorner;
            this.topLeftCornerSize = other.topLeftCornerSize;
            this.topRightCornerSize = other.topRightCornerSize;
            this.bottomRightCornerSize = other.bottomRightCornerSize;
            this.bottomLeftCornerSize = other.bottomLeftCornerSize;
            this.topEdge = other.topEdge;
            this.rightEdge = other.rightEdge;
            this.bottomEdge = other.bottomEdge;
            this.leftEdge = other.leftEdge;
        }

        /**
         * Returns the size stored on a RoundedCornerTreatment or CutCornerTreatment and -1 for any
         * other treatment; the corner setters read -1 as "keep the current size", so a treatment
         * whose stored size is exactly -1 also leaves the size alone.
         */
        private static float compatCornerTreatmentSize(CornerTreatment cornerTreatment) {
            if (cornerTreatment instanceof RoundedCornerTreatment) {
                return ((RoundedCornerTreatment)cornerTreatment).size;
            } else {
                return cornerTreatment instanceof CutCornerTreatment ? ((CutCornerTreatment)cornerTreatment).size : -1.0F;
            }
        }

        /**
         * Stores the object as given; size setters never touch the corner treatment.
         */
        public ShapeAppearanceModel.Builder setBottomRightCornerSize(CornerSize bottomRightCornerSize) {
            this.bottomRightCornerSize = bottomRightCornerSize;
            return this;
        }

        /**
         * The size argument is set after the treatment, so it always wins over a size carried by
         * the created treatment.
         */
        public ShapeAppearanceModel.Builder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setTopLeftCorner(ShapeTreatments.createCornerTreatment(cornerFamily)).setTopLeftCornerSize(cornerSize);
        }

        /**
         * A rounded or cut treatment also overwrites the corner size with an absolute size taken
         * from the treatment; other treatments keep the current size. When both are needed, call
         * the size setter after this one, or the treatment may replace it.
         */
        public ShapeAppearanceModel.Builder setTopLeftCorner(CornerTreatment topLeftCorner) {
            this.topLeftCorner = topLeftCorner;
            float cornerSize = compatCornerTreatmentSize(topLeftCorner);
            if (cornerSize != -1.0F) {
                this.setTopLeftCornerSize(cornerSize);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setTopLeftCornerSize(float topLeftCornerSize) {
            this.topLeftCornerSize = new AbsoluteCornerSize(topLeftCornerSize);
            return this;
        }

        /**
         * Keeps the given object, so relative sizes stay relative until resolved against bounds.
         */
        public ShapeAppearanceModel.Builder setTopLeftCornerSize(CornerSize topLeftCornerSize) {
            this.topLeftCornerSize = topLeftCornerSize;
            return this;
        }

        public ShapeAppearanceModel.Builder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setTopRightCorner(ShapeTreatments.createCornerTreatment(cornerFamily)).setTopRightCornerSize(cornerSize);
        }

        /**
         * A rounded or cut treatment overwrites the top-right size, as in setTopLeftCorner.
         */
        public ShapeAppearanceModel.Builder setTopRightCorner(CornerTreatment topRightCorner) {
            this.topRightCorner = topRightCorner;
            float cornerSize = compatCornerTreatmentSize(topRightCorner);
            if (cornerSize != -1.0F) {
                this.setTopRightCornerSize(cornerSize);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setTopRightCornerSize(float topRightCornerSize) {
            this.topRightCornerSize = new AbsoluteCornerSize(topRightCornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setTopRightCornerSize(CornerSize topRightCornerSize) {
            this.topRightCornerSize = topRightCornerSize;
            return this;
        }

        /**
         * Each call creates a separate model from the current references, so changing the builder
         * afterwards does not alter models already built.
         */
        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }

        /**
         * Wraps the value in a new AbsoluteCornerSize for each corner.
         */
        public ShapeAppearanceModel.Builder setAllCornerSizes(float size) {
            return this.setTopLeftCornerSize(size).setTopRightCornerSize(size).setBottomRightCornerSize(size).setBottomLeftCornerSize(size);
        }

        /**
         * Shares the one CornerSize object across all four corners.
         */
        public ShapeAppearanceModel.Builder setAllCornerSizes(CornerSize size) {
            return this.setTopLeftCornerSize(size).setTopRightCornerSize(size).setBottomLeftCornerSize(size).setBottomRightCornerSize(size);
        }

        /**
         * Treatments are set first and sizes second, so cornerSize replaces whatever size the
         * created treatment carried; any family with 16f ends with 16f on every corner.
         */
        public ShapeAppearanceModel.Builder setAllCorners(int cornerFamily, float cornerSize) {
            return this.setAllCorners(ShapeTreatments.createCornerTreatment(cornerFamily)).setAllCornerSizes(cornerSize);
        }

        /**
         * The same treatment object is shared by all four corners, and a rounded or cut treatment
         * also resets all four sizes to its own size.
         */
        public ShapeAppearanceModel.Builder setAllCorners(CornerTreatment corner) {
            return this.setTopLeftCorner(corner).setTopRightCorner(corner).setBottomRightCorner(corner).setBottomLeftCorner(corner);
        }

        /**
         * Any edge whose class is not exactly EdgeTreatment makes isRoundRect return false.
         */
        public ShapeAppearanceModel.Builder setBottomEdge(EdgeTreatment bottomEdge) {
            this.bottomEdge = bottomEdge;
            return this;
        }

        /**
         * The size is applied after the treatment, so it overrides the treatment's own size for
         * the bottom-left corner.
         */
        public ShapeAppearanceModel.Builder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setBottomLeftCorner(ShapeTreatments.createCornerTreatment(cornerFamily)).setBottomLeftCornerSize(cornerSize);
        }

        /**
         * A rounded or cut treatment overwrites the bottom-left size with its own size; other
         * treatments leave it unchanged.
         */
        public ShapeAppearanceModel.Builder setBottomLeftCorner(CornerTreatment bottomLeftCorner) {
            this.bottomLeftCorner = bottomLeftCorner;
            float cornerSize = compatCornerTreatmentSize(bottomLeftCorner);
            if (cornerSize != -1.0F) {
                this.setBottomLeftCornerSize(cornerSize);
            }

            return this;
        }

        public ShapeAppearanceModel.Builder setBottomLeftCornerSize(float bottomLeftCornerSize) {
            this.bottomLeftCornerSize = new AbsoluteCornerSize(bottomLeftCornerSize);
            return this;
        }

        public ShapeAppearanceModel.Builder setBottomLeftCornerSize(CornerSize bottomLeftCornerSize) {
            this.bottomLeftCornerSize = bottomLeftCornerSize;
            return this;
        }

        /**
         * Applies the treatment and then the size, so the given size is what the bottom-right
         * corner keeps.
         */
        public ShapeAppearanceModel.Builder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
            return this.setBottomRightCorner(ShapeTreatments.createCornerTreatment(cornerFamily)).setBottomRightCornerSize(cornerSize);
        }

        /**
         * A rounded or cut treatment overwrites the bottom-right size with its own size; other
         * treatments leave it unchanged.
         */
        public ShapeAppearanceModel.Builder setBottomRightCorner(CornerTreatment bottomRightCorner) {
            this.bottomRightCorner = bottomRightCorner;
            float cornerSize = compatCornerTreatmentSize(bottomRightCorner);
            if (cornerSize != -1.0F) {
                this.setBottomRightCornerSize(cornerSize);
            }

            return this;
        }

        /**
         * Wraps the float in a new AbsoluteCornerSize, just as the other float size setters do.
         */
        public ShapeAppearanceModel.Builder setBottomRightCornerSize(float bottomRightCornerSize) {
            this.bottomRightCornerSize = new AbsoluteCornerSize(bottomRightCornerSize);
            return this;
        }
    }

    /**
     * Used by transformCornerSizes, which stores whatever apply returns as that corner's size.
     */
    public interface CornerSizeUnaryOperator {
        CornerSize apply(CornerSize cornerSize);
    }
}
