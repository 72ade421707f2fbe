/*
 * Holds viewer and signing settings in static fields that are read and written through static
 * getters and setters, so every caller in the process sees the last value set. Nothing resets a
 * value except calling its setter again. Defaults are assigned once, when the class is
 * initialized, including colors parsed from hex strings and an image-type code taken from the
 * constants at the bottom of the class. Plain setters store their argument unchanged, with no
 * range or null checks, so any validation is left to whoever reads the value.
 */
package com.calratec.pdfviewer.configuration;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PdfViewerConfiguration {
    /**
     * Label for a signature area that has not been tapped yet; clickedToSignText below holds the
     * label used after the tap.
     */
    private static String signatureClickHereText = "Click Here";
    /**
     * Stored as a plain float fraction; the setter accepts any value, including zero or a negative
     * number.
     */
    private static float signatureTextFontRatio = 0.65f;
    /**
     * Color.parseColor turns "#RRGGBB" into an ARGB int with alpha 0xFF, so these defaults are
     * fully opaque. A malformed string here would throw while the class initializes and leave the
     * whole class unusable.
     */
    private static int signatureRectangleColor = Color.parseColor("#21a3d9");
    private static int signatureRectangleBorderColor = Color.parseColor("#21a3d9");
    private static int signatureTextColor = Color.parseColor("#FFFFFF");
    private static int buttonRectangleColor = Color.parseColor("#21a3d9");
    private static int buttonTextColor = Color.parseColor("#FFFFFF");
    /**
     * These signature metadata strings start empty rather than null, so they can be read without a
     * null check until a setter is passed null.
     */
    private static String signatureName = "";
    private static String location = "";
    private static String reason = "";
    private static String contactInfo = "";
    private static String clickedToSignText = "Signature Ready!";
    private static boolean optimized = false;
    /**
     * This qualified forward reference compiles because IMAGEGRAY is a compile-time constant, so
     * the default is 2 even though the constant is declared further down.
     */
    private static int imageType = PdfViewerConfiguration.IMAGEGRAY;
    /**
     * Boxed, so it can hold null; a reader that unboxes a null value gets a NullPointerException.
     */
    private static Double scaling = 0.9;
    private static int DPI = 288;
    /**
     * Null by default, which is the unset state; unlike the int settings it has no numeric
     * default.
     */
    private static Integer width = null;
    private static boolean pdfPageDirectionHorizontal = false;
    private static int photoWidth = 256;
    private static boolean showSignatureRectangle = true;
    private static boolean showSignatureName = true;
    private static boolean doesBorderlessSignatureRectangle = true;
    /**
     * Stored unchecked, so zero or negative values pass through to whatever draws the pad border.
     */
    private static int signaturePadBorderThickness = 5;




    /**
     * Android Color constants are plain ARGB ints, so any value from Color.parseColor or
     * Color.argb can replace these defaults.
     */
    private static int backgroundColor = Color.WHITE;

    private static int neutralButtonColor = Color.BLUE;
    private static int negativeButtonColor = Color.BLUE;
    private static int PositiveButtonColor = Color.BLUE;
    private static int neutralButtonBGColor = Color.WHITE;
    private static int negativeButtonBGColor = Color.WHITE;
    private static int PositiveButtonBGColor = Color.WHITE;
    /**
     * The Drawable and Bitmap settings start as null, so readers must handle the absent case.
     * Their setters keep the caller's object reference rather than a copy.
     */
    private static Drawable HeaderDrawable = null;
    private static int TitleBGColor = Color.WHITE;
    private static int TitleColor = Color.BLACK;
    private static int ButtonContainerColor = Color.WHITE;
    private static boolean AcceptUnTrustedSSL = false;
    private static boolean DisableSSLHostnameVerifier = false;
    private static boolean IsBiometricFaceCameraFront = true;
    /**
     * The two biometric height factors are independent doubles; nothing checks that they lie
     * between 0 and 1 or relate to each other.
     */
    private static double BiometricFaceCameraHeightAbove = 0.4;
    private static double BiometricFaceCameraHeightBelow = 0.5;
    private static Bitmap SignatureImageIcon = null;
    private static Bitmap ButtonImageIcon = null;
    private static boolean AllowBiometricPhotoWithoutFace = false;
    private static boolean ContinueWithoutMernisValidation = false;

    /**
     * Creating an instance initializes nothing, because all of the state is static.
     */
    public PdfViewerConfiguration() {
    }

    public static String getSignatureClickHereText() {
        return signatureClickHereText;
    }

    public static void setSignatureClickHereText(String signatureClickHereText) {
        PdfViewerConfiguration.signatureClickHereText = signatureClickHereText;
    }

    public static float getSignatureTextFontRatio() {
        return signatureTextFontRatio;
    }

    public static void setSignatureTextFontRatio(float signatureTextFontRatio) {
        PdfViewerConfiguration.signatureTextFontRatio = signatureTextFontRatio;
    }

    public static int getSignatureRectangleColor() {
        return signatureRectangleColor;
    }

    public static void setSignatureRectangleColor(int signatureRectangleColor) {
        PdfViewerConfiguration.signatureRectangleColor = signatureRectangleColor;
    }

    public static int getSignatureTextColor() {
        return signatureTextColor;
    }

    public static void setSignatureTextColor(int signatureTextColor) {
        PdfViewerConfiguration.signatureTextColor = signatureTextColor;
    }

    public static int getButtonRectangleColor() {
        return buttonRectangleColor;
    }

    public static void setButtonRectangleColor(int buttonRectangleColor) {
        PdfViewerConfiguration.buttonRectangleColor = buttonRectangleColor;
    }

    public static int getButtonTextColor() {
        return buttonTextColor;
    }

    public static void setButtonTextColor(int buttonTextColor) {
        PdfViewerConfiguration.buttonTextColor = buttonTextColor;
    }

    public static String getSignatureName() {
        return signatureName;
    }

    public static void setSignatureName(String signatureName) {
        PdfViewerConfiguration.signatureName = signatureName;
    }

    public static String getLocation() {
        return location;
    }

    public static void setLocation(String location) {
        PdfViewerConfiguration.location = location;
    }

    public static String getReason() {
        return reason;
    }

    public static void setReason(String reason) {
        PdfViewerConfiguration.reason = reason;
    }

    public static String getContactInfo() {
        return contactInfo;
    }

    public static void setContactInfo(String contactInfo) {
        PdfViewerConfiguration.contactInfo = contactInfo;
    }

    public static boolean isOptimized() {
        return optimized;
    }

    public static void setOptimized(boolean optimized) {
        PdfViewerConfiguration.optimized = optimized;
    }

    public static int getImageType() {
        return imageType;
    }

    /**
     * Any int is accepted; nothing limits it to the IMAGEBW..IMAGEARGB codes 1 to 4.
     */
    public static void setImageType(int imageType) {
        PdfViewerConfiguration.imageType = imageType;
    }

    public static Double getScaling() {
        return scaling;
    }

    /**
     * Null is accepted and is returned as-is by getScaling.
     */
    public static void setScaling(Double scaling) {
        PdfViewerConfiguration.scaling = scaling;
    }

    public static int getDPI() {
        return DPI;
    }

    /**
     * Stored as given; zero or negative values are not rejected.
     */
    public static void setDPI(int DPI) {
        PdfViewerConfiguration.DPI = DPI;
    }

    public static Integer getWidth() {
        return width;
    }

    /**
     * Passing null returns width to its unset state.
     */
    public static void setWidth(Integer width) {
        PdfViewerConfiguration.width = width;
    }

    public static String getClickedToSignText() {
        return clickedToSignText;
    }

    public static void setClickedToSignText(String clickedToSignText) {
        PdfViewerConfiguration.clickedToSignText = clickedToSignText;
    }

    public static boolean isPdfPageDirectionHorizontal() {
        return pdfPageDirectionHorizontal;
    }

    public static void setPdfPageDirectionHorizontal(boolean pdfPageDirectionHorizontal) {
        PdfViewerConfiguration.pdfPageDirectionHorizontal = pdfPageDirectionHorizontal;
    }

    public static int getPhotoWidth() {
        return photoWidth;
    }

    public static void setPhotoWidth(int photoWidth) {
        PdfViewerConfiguration.photoWidth = photoWidth;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static void setBackgroundColor(int backgroundColor) {
        PdfViewerConfiguration.backgroundColor = backgroundColor;
    }

    public static int getNeutralButtonColor() {
        return neutralButtonColor;
    }

    public static void setNeutralButtonColor(int neutralButtonColor) {
        PdfViewerConfiguration.neutralButtonColor = neutralButtonColor;
    }

    public static int getNegativeButtonColor() {
        return negativeButtonColor;
    }

    public static void setNegativeButtonColor(int negativeButtonColor) {
        PdfViewerConfiguration.negativeButtonColor = negativeButtonColor;
    }

    public static int getPositiveButtonColor() {
        return PositiveButtonColor;
    }

    /**
     * The capitalized fields are assigned without the class qualifier; the parameter name differs
     * in case, so it does not shadow the field.
     */
    public static void setPositiveButtonColor(int positiveButtonColor) {
        PositiveButtonColor = positiveButtonColor;
    }

    public static int getNeutralButtonBGColor() {
        return neutralButtonBGColor;
    }

    public static void setNeutralButtonBGColor(int neutralButtonBGColor) {
        PdfViewerConfiguration.neutralButtonBGColor = neutralButtonBGColor;
    }

    public static int getNegativeButtonBGColor() {
        return negativeButtonBGColor;
    }

    public static void setNegativeButtonBGColor(int negativeButtonBGColor) {
        PdfViewerConfiguration.negativeButtonBGColor = negativeButtonBGColor;
    }

    public static int getPositiveButtonBGColor() {
        return PositiveButtonBGColor;
    }

    public static void setPositiveButtonBGColor(int positiveButtonBGColor) {
        PositiveButtonBGColor = positiveButtonBGColor;
    }

    public static Drawable getHeaderDrawable() {
        return HeaderDrawable;
    }

    public static void setHeaderDrawable(Drawable headerDrawable) {
        HeaderDrawable = headerDrawable;
    }

    public static int getTitleBGColor() {
        return TitleBGColor;
    }

    public static void setTitleBGColor(int titleBGColor) {
        TitleBGColor = titleBGColor;
    }

    public static int getTitleColor() {
        return TitleColor;
    }

    public static void setTitleColor(int titleColor) {
        TitleColor = titleColor;
    }

    public static int getButtonContainerColor() {
        return ButtonContainerColor;
    }

    public static void setButtonContainerColor(int buttonContainerColor) {
        ButtonContainerColor = buttonContainerColor;
    }

    public static boolean isAcceptUnTrustedSSL() {
        return AcceptUnTrustedSSL;
    }

    public static void setAcceptUnTrustedSSL(boolean acceptUnTrustedSSL) {
        AcceptUnTrustedSSL = acceptUnTrustedSSL;
        if (acceptUnTrustedSSL == true) {
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                }

                @Override
                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }};
            try {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
            }
        } else {
            {
                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            }
        }
    }

    public static boolean isDisableSSLHostnameVerifier() {
        return DisableSSLHostnameVerifier;
    }

    public static void setDisableSSLHostnameVerifier(boolean disableSSLHostnameVerifier) {
        DisableSSLHostnameVerifier = disableSSLHostnameVerifier;
        if (disableSSLHostnameVerifier == true) {
            HostnameVerifier allHostsValid = new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
        } else {
            HttpsURLConnection.setDefaultHostnameVerifier(
                    org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
    }

    public static Bitmap getSignatureImageIcon() {
        return SignatureImageIcon;
    }

    public static void setSignatureImageIcon(Bitmap signatureImageIcon) {
        SignatureImageIcon = signatureImageIcon;
    }

    public static Bitmap getButtonImageIcon() {
        return ButtonImageIcon;
    }

    public static void setButtonImageIcon(Bitmap buttonImageIcon) {
        ButtonImageIcon = buttonImageIcon;
    }

    /**
     * Returns the stored flag unchanged; it is true by default.
     */
    public static boolean getShowSignatureRectangle() {
        return showSignatureRectangle;
    }

    public static void setShowSignatureRectangle(boolean showSignatureRectangle) {
        PdfViewerConfiguration.showSignatureRectangle = showSignatureRectangle;
    }

    public static boolean isBiometricFaceCameraFront() {
        return IsBiometricFaceCameraFront;
    }

    public static void setBiometricFaceCameraFront(boolean isBiometricFaceCameraFront) {
        IsBiometricFaceCameraFront = isBiometricFaceCameraFront;
    }

    public static double getBiometricFaceCameraHeightAbove() {
        return BiometricFaceCameraHeightAbove;
    }

    public static void setBiometricFaceCameraHeightAbove(double biometricFaceCameraHeightAbove) {
        BiometricFaceCameraHeightAbove = biometricFaceCameraHeightAbove;
    }

    public static double getBiometricFaceCameraHeightBelow() {
        return BiometricFaceCameraHeightBelow;
    }

    public static void setBiometricFaceCameraHeightBelow(double biometricFaceCameraHeightBelow) {
        BiometricFaceCameraHeightBelow = biometricFaceCameraHeightBelow;
    }

    /**
     * Returns the stored flag, which is false until the setter changes it.
     */
    public static boolean allowBiometricPhotoWithoutFace() {
        return AllowBiometricPhotoWithoutFace;
    }

    public static void setAllowBiometricPhotoWithoutFace(boolean allowBiometricPhotoWithoutFace) {
        AllowBiometricPhotoWithoutFace = allowBiometricPhotoWithoutFace;
    }

    /**
     * Returns the stored flag, which is false until the setter changes it.
     */
    public static boolean continueWithoutMernisValidation() {
        return ContinueWithoutMernisValidation;
    }

    public static void setContinueWithoutMernisValidation(boolean continueWithoutMernisValidation) {
        ContinueWithoutMernisValidation = continueWithoutMernisValidation;
    }

    /**
     * Returns the stored flag, which is true by default.
     */
    public static boolean isShowingSignatureName() {
        return showSignatureName;
    }

    public static void setShowSignatureName(boolean showSignatureName) {
        PdfViewerConfiguration.showSignatureName = showSignatureName;
    }

    /**
     * Returns the stored flag, which is true by default.
     */
    public static boolean doesBorderlessSignatureRectangle() {
        return doesBorderlessSignatureRectangle;
    }

    public static void setDoesBorderlessSignatureRectangle(boolean doesBorderlessSignatureRectangle) {
        PdfViewerConfiguration.doesBorderlessSignatureRectangle = doesBorderlessSignatureRectangle;
    }

    /**
     * The border color is kept apart from the fill color in signatureRectangleColor; both start
     * from the same hex value, but changing one leaves the other as it was.
     */
    public static int getSignatureRectangleBorderColor() {
        return signatureRectangleBorderColor;
    }

    public static void setSignatureRectangleBorderColor(int signatureRectangleBorderColor) {
        PdfViewerConfiguration.signatureRectangleBorderColor = signatureRectangleBorderColor;
    }

    public static int getSignaturePadBorderThickness() {
        return signaturePadBorderThickness;
    }

    /**
     * Stored without bounds checking.
     */
    public static void setSignaturePadBorderThickness(int signaturePadBorderThickness) {
        PdfViewerConfiguration.signaturePadBorderThickness = signaturePadBorderThickness;
    }


    /**
     * Image-type codes for imageType. As static final int literals they are inlined wherever they
     * are used, which is why the earlier default for imageType can refer to them.
     */
    public static final int IMAGEBW = 1;
    public static final int IMAGEGRAY = 2;
    public static final int IMAGERGB = 3;
    public static final int IMAGEARGB = 4;
}
