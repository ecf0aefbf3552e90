package app;

import net.melronex.himenu.R;

/** The styleables that the app's custom views read, under the names those views use. */
public final class Attrs {
    public static final int[] RoundedImageView = R.styleable.RoundedImageView;
    public static final int RoundedImageView_cornerRadius = R.styleable.RoundedImageView_cornerRadius;
    public static final int RoundedImageView_cornerRadiusBottomLeft = R.styleable.RoundedImageView_cornerRadiusBottomLeft;
    public static final int RoundedImageView_cornerRadiusBottomRight = R.styleable.RoundedImageView_cornerRadiusBottomRight;
    public static final int RoundedImageView_cornerRadiusTopLeft = R.styleable.RoundedImageView_cornerRadiusTopLeft;
    public static final int RoundedImageView_cornerRadiusTopRight = R.styleable.RoundedImageView_cornerRadiusTopRight;

    public static final int[] MaxWidthLinearLayout = R.styleable.MaxWidthLinearLayout;
    public static final int MaxWidthLinearLayout_android_maxHeight = R.styleable.MaxWidthLinearLayout_android_maxHeight;
    public static final int MaxWidthLinearLayout_android_maxWidth = R.styleable.MaxWidthLinearLayout_android_maxWidth;
    public static final int MaxWidthLinearLayout_relativeHeight = R.styleable.MaxWidthLinearLayout_relativeHeight;
    public static final int MaxWidthLinearLayout_relativeWidth = R.styleable.MaxWidthLinearLayout_relativeWidth;

    public static final int[] LoadingImageView = R.styleable.LoadingImageView;
    public static final int LoadingImageView_android_scaleType = R.styleable.LoadingImageView_android_scaleType;
    public static final int LoadingImageView_cornerRadius = R.styleable.LoadingImageView_cornerRadius;
    public static final int LoadingImageView_cornerRadiusBottomLeft = R.styleable.LoadingImageView_cornerRadiusBottomLeft;
    public static final int LoadingImageView_cornerRadiusBottomRight = R.styleable.LoadingImageView_cornerRadiusBottomRight;
    public static final int LoadingImageView_cornerRadiusTopLeft = R.styleable.LoadingImageView_cornerRadiusTopLeft;
    public static final int LoadingImageView_cornerRadiusTopRight = R.styleable.LoadingImageView_cornerRadiusTopRight;
    public static final int LoadingImageView_ratio = R.styleable.LoadingImageView_ratio;
    public static final int LoadingImageView_ratioForceVertical = R.styleable.LoadingImageView_ratioForceVertical;
    public static final int LoadingImageView_useImageView = R.styleable.LoadingImageView_useImageView;
    public static final int LoadingImageView_zoomable = R.styleable.LoadingImageView_zoomable;

    private Attrs() {
    }
}
