/*
 * Holds camera, stamping, file-output and display settings plus runtime flags as public mutable
 * fields on the Application object, for any component that obtains it. The class has no methods,
 * locking or persistence. Each field starts at the default written here whenever the process
 * creates the Application, and nothing here saves or loads the values.
 */
package com.valtarix.AngleCamPro;

import android.app.Application;
import android.hardware.Camera;

import java.util.Locale;

// Application class that stores settings and state shared across the app
public class GlobalVariable extends Application {

    /**
     * No field is range-checked; an int such as previewMode holds whatever code a writer stores,
     * starting at 0.
     */
    public int previewMode = 0;
    /**
     * This is null until assigned, so readers must check it before indexing it or reading its
     * length.
     */
    public Camera.Size[] pictureSizes;
    public boolean stampComment = true;
    public boolean stampCommentTitle = true;
    public boolean keepComment = true;
    /**
     * The array has a fixed 31 slots, each null until written; an index of 31 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] comments = new String[31];
    /**
     * options stays null until assigned, unlike comments, which is allocated up front.
     */
    public String[] options;

    /**
     * All seven stamp flags, from stampLatitude to stampTime, start true.
     */
    public boolean stampLatitude = true;
    public boolean stampLongitude = true;
    public boolean stampAltitude = true;
    public boolean stampAccuracy = true;
    public boolean stampAzimuth = true;
    public boolean stampPitch = true;
    public boolean stampTime = true;

    /**
     * The format selectors all start at code 0; any meaning of a code comes from the code that
     * reads it.
     */
    public int dateFormat = 0;
    public int weekFormat = 0;
    public int timeFormat = 0;
    public int timezoneFormat = 0;
    public int dateTimeSeparator = 0;
    public int timeTimezoneSeparator = 0;
    public boolean useGpsTime = false;
    /**
     * appName and appKey are separate strings, so changing one does not change the other.
     */
    public String appName = "AngleCam";
    public String appKey = "anglecam";

    /**
     * Every output switch from originalFile through kmlConnFileMonth starts false.
     */
    public boolean originalFile = false;
    public boolean txtFilePhoto = false;
    public boolean txtFileDay = false;
    public boolean txtFileMonth = false;
    public boolean csvFilePhoto = false;
    public boolean csvFileDay = false;
    public boolean csvFileMonth = false;
    public boolean csvScalarFilePhoto = false;
    public boolean csvScalarFileDay = false;
    public boolean csvScalarFileMonth = false;
    public boolean kmlFilePhoto = false;
    public boolean kmlFileDay = false;
    public boolean kmlFileMonth = false;
    public boolean kmlConnFileDay = false;
    public boolean kmlConnFileMonth = false;
    /**
     * stampEnabled through showTips all start true.
     */
    public boolean stampEnabled = true;
    public boolean stampShadow = true;
    public boolean showNotes = true;
    public boolean keepScreenOn = true;
    public boolean showCrosshair = true;
    public boolean showDate = true;
    public boolean showAddress = true;
    public boolean showPitch = true;
    public boolean showRoll = true;
    public boolean showHeading = true;
    public boolean showAltitude = true;
    public boolean showCoordinates = true;
    public boolean showTime = true;
    public boolean showCompass = true;
    public boolean showTips = true;
    /**
     * useFrontCamera through panoramaMode start false; torchOn has no initializer, so Java's field
     * default also makes it false.
     */
    public boolean useFrontCamera = false;
    public boolean burstMode = false;
    public boolean timerMode = false;
    public boolean highResolution = false;
    public boolean panoramaMode = false;
    public boolean torchOn;
    /**
     * permissionAsked through flashSupported are set false explicitly; debugBug2 and debugBug1 get
     * the same false by default.
     */
    public boolean permissionAsked = false;
    public boolean cameraOpened = false;
    public boolean previewRunning = false;
    public boolean capturing = false;
    public boolean zoomSupported = false;
    public boolean flashSupported = false;
    public boolean debugBug2;
    public boolean debugBug1;

    public int stampStyle = 0;
    public int stampColor = 0;
    public int stampPosition = 0;
    /**
     * These five ints have no initializer and start at 0, unlike the explicit zeros above.
     */
    public int azimuthFormat;
    public int pitchFormat;
    public int savedCameraId;
    public int cameraId;
    public int cameraCount;

    public int savedLanguage;
    public int installVersion;
    public int previewFormat;

    public float visibleAngleHorizontal;
    public float visibleAngleVertical;

    /**
     * Every string here defaults to null, so callers must check before calling a method on one or
     * joining it into a path.
     */
    public String outputPath = null;
    public String outputPathA10 = null;
    public String watermarkText = "Watermark";
    public String filePrefix = "IMG_";
    public String templateTitle = null;
    public String templateDate = null;
    public String templateTime = null;
    public String templateLocation = null;
    public String templateAddress = null;
    public String templateNote = null;
    public String templateFooter = null;
    public String folderName = null;
    public String folderPath = null;
    public String albumName = null;
    public String projectName = null;
    public String siteName = null;
    public String clientName = null;
    public String jobNumber = null;
    public String description = null;
    public String comment = null;
    public String caption = null;
    public String category = null;
    public String tag = null;
    public String reference = null;
    public String lastImagePath = null;
    public String pendingPath = null;

    /**
     * The two subdirectory codes start at different values, 2 and 3, and are stored independently.
     */
    public int subDirectoryFormat = 2;
    public int subDirectoryFormatA10 = 3;
    public int stampOpacity = 9;
    public int textSize = 9;
    public int textTransparency = 11;
    public int fontSize = 12;
    public int marginLeft = 4;
    public int marginRight = 4;
    public int iconSize = 128;
    public int lineSpacing = 8;
    public int textPosition = 6;
    public int marginBottom = 4;
    public int filenameFormat = 0;
    public int sequenceDigits = 5;
    /**
     * -1 is not a valid array index, so any code that indexes with selectedItem must handle this
     * starting value first.
     */
    public int selectedItem = -1;
    public int fontIndex = 0;
    public int colorIndex = 0;
    public int formatIndex = 0;
    public int languageIndex = 0;
    public int photoQuality = 90;
    public int retryCount = 0;
    public int captureDebounce = 2000;
    /**
     * These counters are plain ints starting at 0; past Integer.MAX_VALUE (2147483647), one more
     * increment wraps to -2147483648.
     */
    public int photoCount = 0;
    public int videoCount = 0;
    public int sessionCount = 0;
    public int flashMode = 1;
    public int exposureOffset = 0;
    public int sensorSensitivity = 4;
    public int sensorInterval = 100;
    public int stampFontSize = 12;
    public int shotCount = 0;
    public int saveCount = 0;
    public int shareCount = 0;
    public int watermarkTextSize = 3;

    public int positionX = 0;
    public int positionY = 0;
    public int positionZ = 0;
    public int positionIndex = 0;

    /**
     * Each array holds four ints, all 0 until written, so only indexes 0 to 3 are valid.
     */
    public int[] pictureSizeIndexes = new int[4];
    public int[] flashModeIndexes = new int[4];

    /**
     * There are four slots, each null until assigned.
     */
    public String[] volumeNames = new String[4];

    public int zoomStep = 1;
    public int exposureStep = 1;

    /**
     * screenDensity starts at 1.0, and screenSize is 5.0.
     */
    public float screenDensity = 1.0f;
    public float screenSize = 5.0f;
    /**
     * The offsets start at 0.0f.
     */
    public float azimuthOffset = 0.0f;
    public float pitchOffset = 0.0f;
    public float offsetAngleLandscape = 0.0f;
    public float offsetAnglePortrait = 0.0f;

    public int launchCount = 0;

    /**
     * backgroundHeight has no initializer and starts at 0, while backgroundWidth starts at 9.
     */
    public int backgroundColor = 4;
    public int backgroundHeight;
    public int backgroundTransparency = 5;
    public int backgroundWidth = 9;
    /**
     * flashModes is null until assigned, like options and pictureSizes.
     */
    public String[] flashModes;
    public boolean centralPointEnabled;
    /**
     * centralPointType starts at -1, so it has the same indexing caveat as selectedItem.
     */
    public int centralPointType = -1;
    public int countDownTimer;
    public boolean cpAzimuth = true;
    public boolean cpGallery = true;
    public boolean cpGps = true;
    public boolean cpGrid = true;
    public boolean cpHorizontal = true;
    public boolean cpPitchL = true;
    /**
     * cpPitchR has no initializer, so it starts false while the other cp flags start true.
     */
    public boolean cpPitchR;
    public boolean cpShutter = true;
    public boolean cpThumbnail = true;
    /**
     * Each filename and URI string from here to kmlMonthUri is null until assigned.
     */
    public String csvDayFilename;
    public String csvDayUri;
    public String csvMonthFilename;
    public String csvMonthUri;
    public String csvScalarDayFilename;
    public String csvScalarDayUri;
    public String csvScalarMonthFilename;
    public String csvScalarMonthUri;
    public int deviceFlagA10;
    public boolean gpsDetect;
    public int gpsFormat;
    /**
     * gpsLastKnown starts true while gpsDetect starts false.
     */
    public boolean gpsLastKnown = true;
    public int gpsStatus;
    public int gpsSystem;
    public boolean importMediaLocation = true;
    public boolean keepCountDown;
    public String kmlConnDayFilename;
    public String kmlConnDayUri;
    public String kmlConnMonthFilename;
    public String kmlConnMonthUri;
    public String kmlDayFilename;
    public String kmlDayUri;
    public String kmlMonthFilename;
    public String kmlMonthUri;
    /**
     * This starts as a non-null placeholder, so a null check cannot tell that no path was stored;
     * compare it with "NoPhotoYet" instead.
     */
    public String lastPhotoPath = "NoPhotoYet";
    public boolean debugBug3;
    public int orientationSetting = 1;
    public boolean otherAppCall;
    public boolean otherAppSave;
    public boolean overlayPending;
    /**
     * pictureLimit also starts at -1 rather than 0.
     */
    public int pictureLimit = -1;
    public boolean pictureSound = true;
    public String reprocessFilename;
    public int reprocessFilenameFormat;
    public boolean reprocessPending;
    public boolean rotationBug;
    public boolean sequenceReset;
    /**
     * savedOrientation, orientationSetting and sequenceNumber start at 1, while dailyNumber starts
     * at 0.
     */
    public int savedOrientation = 1;
    public int sequenceNumber = 1;
    public int dailyNumber;
    public int textCameraPreview;
    public int textColor;
    public int textFontFamily;
    public int displayFontSize = 12;
    public int textStrokeColor = 4;
    public int textStrokeWidth;
    public int textStyle;
    public String txtDayFilename;
    public String txtDayUri;
    public String txtMonthFilename;
    public String txtMonthUri;
    public int unitFormat;
    public int updateFlag;
    /**
     * The three upload flags start true.
     */
    public boolean uploadAngleOffset = true;
    public boolean uploadRotationBug = true;
    public boolean uploadVisibleAngle = true;
    public int userLanguage;
    public boolean volumeKeyZoom;
    /**
     * The watermark codes start at 2, 8, 6 and 4; watermarkTextStyle and watermarkType default to
     * 0.
     */
    public int watermarkFontFamily = 2;
    public int watermarkLocation = 8;
    public int watermarkTextColor = 6;
    public int watermarkTextStyle;
    public int watermarkTransparency = 4;
    public int watermarkType;
    // Base address of the three uploads (orientation bug, sensor offsets, visible angle)
    public String uploadBaseUrl = "https://uploads.example/AngleCam/";

    /**
     * The default locale is read once, when the Application is constructed; a later
     * Locale.setDefault does not change this field unless it is reassigned.
     */
    public Locale locale = Locale.getDefault();


}
