package com.valtarix.AngleCamPro;

import android.app.Application;
import android.hardware.Camera;

import java.util.Locale;

// Application class that stores settings and state shared across the app
public class GlobalVariable extends Application {

    /**
     * Single Application instance shared as mutable state; fields are plain and unsynchronized, so
     * read and write them on one thread.
     */
    public int selectedIndex = 0;
    public Camera.Size[] previewSizes;
    public boolean soundEnabled = true;
    public boolean vibrateEnabled = true;
    public boolean showHints = true;
    /**
     * Fixed at 31 slots; indexes from 0 to 30 are valid, and each entry starts as null.
     */
    public String[] labels = new String[31];
    public String[] options;

    public boolean saveLocation = true;
    public boolean showGrid = true;
    public boolean autoSave = true;
    public boolean showLevel = true;
    public boolean showTimer = true;
    public boolean enableZoom = true;
    public boolean showHistogram = true;

    public int frameCount = 0;
    public int countdown = 0;
    public int delay = 0;
    public int tiltAxis = 0;
    public int shutterCount = 0;
    public int burstCount = 0;
    public boolean debugMode = false;
    public String appName = "AngleCam";
    public String appKey = "anglecam";

    public boolean isRecording = false;
    public boolean isPaused = false;
    public boolean hasLocation = false;
    public boolean isLocked = false;
    public boolean isMuted = false;
    public boolean isDark = false;
    public boolean isFlipped = false;
    public boolean isSaved = false;
    public boolean isDirty = false;
    public boolean isReady = false;
    public boolean isBusy = false;
    public boolean isSelected = false;
    public boolean isVisible = false;
    public boolean isEnabled = false;
    public boolean isFirstRun = false;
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
    public boolean useFrontCamera = false;
    public boolean burstMode = false;
    public boolean timerMode = false;
    public boolean highResolution = false;
    public boolean panoramaMode = false;
    /**
     * Fields without an initializer start at Java defaults: false, 0 or 0.0f.
     */
    public boolean torchOn;
    public boolean permissionAsked = false;
    public boolean cameraOpened = false;
    public boolean previewRunning = false;
    public boolean capturing = false;
    public boolean zoomSupported = false;
    public boolean flashSupported = false;
    public boolean autoFocus;
    public boolean flashOn;

    public int stampStyle = 0;
    public int stampColor = 0;
    public int stampPosition = 0;
    public int mode;
    public int quality;
    public int colorMode;
    public int gridMode;
    public int timerSeconds;

    public int previewHeight;
    public int previewWidth;
    public int previewFormat;

    public float zoomLevel;
    public float tiltAngle;

    /**
     * These paths and texts start as null, so readers must handle null before use.
     */
    public String outputPath = null;
    public String lastPath = null;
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

    public int columns = 2;
    public int rows = 3;
    public int stampOpacity = 9;
    public int alpha = 9;
    public int lineWidth = 11;
    public int fontSize = 12;
    public int marginLeft = 4;
    public int marginRight = 4;
    public int iconSize = 128;
    public int lineSpacing = 8;
    public int padding = 6;
    public int marginBottom = 4;
    public int fileIndex = 0;
    public int maxPhotos = 5;
    /**
     * -1 means no item is selected.
     */
    public int selectedItem = -1;
    public int fontIndex = 0;
    public int colorIndex = 0;
    public int formatIndex = 0;
    public int languageIndex = 0;
    public int angleLimit = 90;
    public int retryCount = 0;
    public int exposureLimit = 2000;
    public int photoCount = 0;
    public int videoCount = 0;
    public int sessionCount = 0;
    public int flashMode = 1;
    public int exposureOffset = 0;
    public int smoothing = 4;
    public int threshold = 100;
    public int stampFontSize = 12;
    public int shotCount = 0;
    public int saveCount = 0;
    public int shareCount = 0;
    public int decimals = 3;

    public int positionX = 0;
    public int positionY = 0;
    public int positionZ = 0;
    public int positionIndex = 0;

    /**
     * Both arrays hold four entries, valid indexes 0 to 3, and start as zeros.
     */
    public int[] angleSamples = new int[4];
    public int[] angleHistory = new int[4];

    /**
     * Four file names, each null until assigned.
     */
    public String[] fileNames = new String[4];

    public int zoomStep = 1;
    public int exposureStep = 1;

    /**
     * Scale starts at 1.0, and maxScale is 5.0.
     */
    public float scale = 1.0f;
    public float maxScale = 5.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    public float offsetZ = 0.0f;
    public float offsetW = 0.0f;

    public int launchCount = 0;

    public int backgroundColor = 4;
    public int backgroundHeight;
    public int backgroundTransparency = 5;
    public int backgroundWidth = 9;
    public String[] cameraIds;
    public boolean centralPointEnabled;
    public int centralPointType = -1;
    public int countDownTimer;
    public boolean cpAzimuth = true;
    public boolean cpGallery = true;
    public boolean cpGps = true;
    public boolean cpGrid = true;
    public boolean cpHorizontal = true;
    public boolean cpPitchL = true;
    public boolean cpPitchR;
    public boolean cpShutter = true;
    public boolean cpThumbnail = true;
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
    public String lastPhotoPath = "NoPhotoYet";
    public boolean mirrored;
    public int orientationSetting = 1;
    public boolean otherAppCall;
    public boolean otherAppSave;
    public boolean overlayPending;
    public int pictureLimit = -1;
    public boolean pictureSound = true;
    public String reprocessFilename;
    public int reprocessFilenameFormat;
    public boolean reprocessPending;
    public boolean rotationBug;
    public boolean sequenceReset;
    public int sizeIndex = 1;
    public int stepA = 1;
    public int stepB;
    public int textCameraPreview;
    public int textColor;
    public int textFontFamily;
    public int textSize = 12;
    public int textStrokeColor = 4;
    public int textStrokeWidth;
    public int textStyle;
    public String txtDayFilename;
    public String txtDayUri;
    public String txtMonthFilename;
    public String txtMonthUri;
    public int unitFormat;
    public int updateFlag;
    public boolean uploadAngleOffset = true;
    public boolean uploadRotationBug = true;
    public boolean uploadVisibleAngle = true;
    public int userLanguage;
    public boolean volumeKeyZoom;
    public int watermarkFontFamily = 2;
    public int watermarkLocation = 8;
    public int watermarkTextColor = 6;
    public int watermarkTextStyle;
    public int watermarkTransparency = 4;
    public int watermarkType;
    // Base address of the three uploads (orientation bug, sensor offsets, visible angle)
    public String uploadBaseUrl = "https://uploads.example/AngleCam/";

    /**
     * Captured once when the application object is created; a later change to the system locale is
     * not reflected here.
     */
    public Locale locale = Locale.getDefault();


}
