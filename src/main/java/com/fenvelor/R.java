package com.fenvelor;

public final class R {

    private R() {
    }

    public static final class color {
        public static int btn_send_bg = 2131034151;
        public static int btn_send_ripple = 2131034152;
        public static int color_primary = 2131034161;
        public static int color_primary_variant = 2131034162;
        public static int color_secondary = 2131034163;
        public static int display_amber = 2131034206;
        public static int display_bezel = 2131034207;
        public static int display_blue = 2131034208;
        public static int display_green = 2131034209;
        public static int display_red = 2131034210;
        public static int display_screen = 2131034211;
        public static int display_text_active = 2131034212;
        public static int display_text_dim = 2131034213;
        public static int keypad_btn_action = 2131034220;
        public static int keypad_btn_bg = 2131034221;
        public static int keypad_btn_stroke = 2131034222;
        public static int keypad_btn_text = 2131034223;
        public static int scale_black = 2131034890;
        public static int scale_card_border = 2131034891;
        public static int scale_surface = 2131034892;
        public static int scale_surface_elevated = 2131034893;
        public static int text_muted = 2131034904;
        public static int text_primary = 2131034905;
        public static int text_secondary = 2131034906;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_badge_neutral = 2131165305;
        public static int bg_badge_stable = 2131165306;
        public static int bg_badge_unstable = 2131165307;
        public static int bg_card_button = 2131165308;
        public static int bg_card_panel = 2131165309;
        public static int bg_industrial_display = 2131165310;
        public static int bg_keypad_button = 2131165311;
        public static int bg_send_button = 2131165312;
        public static int ic_launcher = 2131165336;

        private drawable() {
        }
    }

    public static final class id {
        public static int badgeMode = 2131230801;
        public static int badgeStable = 2131230802;
        public static int badgeZero = 2131230803;
        public static int btnActivateLicense = 2131230811;
        public static int btnAuthUserA = 2131230812;
        public static int btnAuthUserB = 2131230813;
        public static int btnBack = 2131230814;
        public static int btnClearLicense = 2131230815;
        public static int btnClearLogs = 2131230816;
        public static int btnClearMonitor = 2131230817;
        public static int btnClearPosLog = 2131230818;
        public static int btnConfirmPosFail = 2131230819;
        public static int btnConfirmPosPass = 2131230820;
        public static int btnConnectDevice = 2131230821;
        public static int btnConnectInspect = 2131230822;
        public static int btnConnectItem = 2131230823;
        public static int btnConnectPos = 2131230824;
        public static int btnCopyInstallationId = 2131230825;
        public static int btnCopyLogs = 2131230826;
        public static int btnCopyMonitor = 2131230827;
        public static int btnCopyReport = 2131230828;
        public static int btnDebugLogs = 2131230829;
        public static int btnDetails = 2131230830;
        public static int btnDisconnectActive = 2131230831;
        public static int btnEmulator = 2131230832;
        public static int btnExportJson = 2131230833;
        public static int btnExportLogs = 2131230834;
        public static int btnExportMonitor = 2131230835;
        public static int btnExportProfile = 2131230836;
        public static int btnExportTxt = 2131230837;
        public static int btnFilterAll = 2131230838;
        public static int btnFilterErrors = 2131230839;
        public static int btnFilterRx = 2131230840;
        public static int btnFilterSystem = 2131230841;
        public static int btnFilterTx = 2131230842;
        public static int btnGetWeight = 2131230843;
        public static int btnGrantPermissions = 2131230844;
        public static int btnHwDiagnostic = 2131230845;
        public static int btnImportProfile = 2131230846;
        public static int btnInjectMalformed = 2131230847;
        public static int btnLaunchBleScanner = 2131230848;
        public static int btnLaunchGattExplorer = 2131230849;
        public static int btnLaunchPosWorkflow = 2131230850;
        public static int btnLaunchReport = 2131230851;
        public static int btnLicense = 2131230852;
        public static int btnModeToggle = 2131230853;
        public static int btnNamePresetDefault = 2131230854;
        public static int btnNamePresetVtws = 2131230855;
        public static int btnOpenLicenseDetails = 2131230856;
        public static int btnPermissionAudit = 2131230857;
        public static int btnQuickExpired = 2131230858;
        public static int btnQuickUserA = 2131230859;
        public static int btnQuickUserB = 2131230860;
        public static int btnResetWorkflow = 2131230861;
        public static int btnRunDemo = 2131230862;
        public static int btnSaveSettings = 2131230863;
        public static int btnScan = 2131230864;
        public static int btnScanClassicDevices = 2131230865;
        public static int btnSendRawAscii = 2131230866;
        public static int btnSendRawHex = 2131230867;
        public static int btnSendResponse = 2131230868;
        public static int btnSendWeight = 2131230869;
        public static int btnSettings = 2131230870;
        public static int btnSettingsUserA = 2131230871;
        public static int btnSettingsUserB = 2131230872;
        public static int btnSimulateAdminRenew = 2131230873;
        public static int btnStabilityToggle = 2131230874;
        public static int btnStartSppServer = 2131230875;
        public static int btnStopAdvertising = 2131230876;
        public static int btnTare = 2131230877;
        public static int btnToggleAdvertising = 2131230878;
        public static int btnToggleScan = 2131230879;
        public static int btnToggleServerOnline = 2131230880;
        public static int btnValidateOnline = 2131230881;
        public static int btnZero = 2131230882;
        public static int cardActiveConnection = 2131230885;
        public static int cardLicenseStatus = 2131230886;
        public static int cardStatusSummary = 2131230887;
        public static int cbContinuous = 2131230888;
        public static int characteristicsContainer = 2131230896;
        public static int displayContainer = 2131230937;
        public static int etBleCharUuid = 2131230958;
        public static int etBleServiceUuid = 2131230959;
        public static int etDelimiter = 2131230960;
        public static int etGrossToken = 2131230961;
        public static int etInterval = 2131230962;
        public static int etLicenseKey = 2131230963;
        public static int etMaxWeight = 2131230964;
        public static int etMinWeight = 2131230965;
        public static int etNetToken = 2131230966;
        public static int etPrecision = 2131230967;
        public static int etRawAscii = 2131230968;
        public static int etRawHex = 2131230969;
        public static int etRequestTriggers = 2131230970;
        public static int etSppUuid = 2131230971;
        public static int etStableToken = 2131230972;
        public static int etUnit = 2131230973;
        public static int etUnstableToken = 2131230974;
        public static int featBleScale = 2131230979;
        public static int featClassicSpp = 2131230980;
        public static int featHwDiag = 2131230981;
        public static int featPacketLogs = 2131230982;
        public static int featPosEmulator = 2131230983;
        public static int featProtocolConfig = 2131230984;
        public static int key0 = 2131231028;
        public static int key1 = 2131231029;
        public static int key2 = 2131231030;
        public static int key3 = 2131231031;
        public static int key4 = 2131231032;
        public static int key5 = 2131231033;
        public static int key6 = 2131231034;
        public static int key7 = 2131231035;
        public static int key8 = 2131231036;
        public static int key9 = 2131231037;
        public static int keyBackspace = 2131231038;
        public static int keyClear = 2131231039;
        public static int keyDot = 2131231040;
        public static int layoutDebugHelpers = 2131231043;
        public static int layoutRoleSelector = 2131231044;
        public static int layoutScanControls = 2131231045;
        public static int layoutSettingsDebugProfiles = 2131231046;
        public static int panelBleServer = 2131231147;
        public static int panelClassicSppControls = 2131231148;
        public static int progressActivation = 2131231164;
        public static int progressBarScan = 2131231165;
        public static int rvBleDevices = 2131231179;
        public static int rvDevices = 2131231180;
        public static int rvPacketLogs = 2131231181;
        public static int scanProgress = 2131231186;
        public static int servicesContainer = 2131231206;
        public static int spinnerProfile = 2131231220;
        public static int stepsContainer = 2131231236;
        public static int tabBle = 2131231241;
        public static int tabRoleClient = 2131231243;
        public static int tabRoleServer = 2131231244;
        public static int tabSpp = 2131231245;
        public static int tvActiveDeviceName = 2131231294;
        public static int tvActiveDeviceStatus = 2131231295;
        public static int tvAnalyzerSummary = 2131231296;
        public static int tvAndroidVersion = 2131231297;
        public static int tvAppTitle = 2131231298;
        public static int tvAuditAdvisory = 2131231299;
        public static int tvAuditChecklist = 2131231300;
        public static int tvAuditDeviceId = 2131231301;
        public static int tvAuditExpiry = 2131231302;
        public static int tvAuditNetwork = 2131231303;
        public static int tvAuditStatusBadge = 2131231304;
        public static int tvBoundDevice = 2131231305;
        public static int tvBoundUser = 2131231306;
        public static int tvBtHardwareStatus = 2131231307;
        public static int tvCapAdv = 2131231308;
        public static int tvCapBle = 2131231309;
        public static int tvCapBt = 2131231310;
        public static int tvCapClassic = 2131231311;
        public static int tvCapPeripheral = 2131231312;
        public static int tvConnStatus = 2131231313;
        public static int tvConnectionStatus = 2131231314;
        public static int tvCreatedDate = 2131231315;
        public static int tvDemoStepLog = 2131231316;
        public static int tvDetectedPattern = 2131231317;
        public static int tvDevBuildBadge = 2131231318;
        public static int tvDeviceAddress = 2131231319;
        public static int tvDeviceCount = 2131231320;
        public static int tvDeviceListHeader = 2131231321;
        public static int tvDeviceModel = 2131231322;
        public static int tvDeviceName = 2131231323;
        public static int tvDeviceRssi = 2131231324;
        public static int tvDiagAndroidVer = 2131231325;
        public static int tvDiagBle = 2131231326;
        public static int tvDiagBleAdv = 2131231327;
        public static int tvDiagBleCentral = 2131231328;
        public static int tvDiagBlePeripheral = 2131231329;
        public static int tvDiagBluetooth = 2131231330;
        public static int tvDiagBtEnabled = 2131231331;
        public static int tvDiagClassic = 2131231332;
        public static int tvDiagDeviceModel = 2131231333;
        public static int tvDiagGattServer = 2131231334;
        public static int tvDiagManufacturer = 2131231335;
        public static int tvExpiresDate = 2131231336;
        public static int tvGrossSub = 2131231337;
        public static int tvHwAdvertising = 2131231338;
        public static int tvHwBle = 2131231339;
        public static int tvHwBluetooth = 2131231340;
        public static int tvHwBtEnabled = 2131231341;
        public static int tvHwClassic = 2131231342;
        public static int tvHwPeripheral = 2131231343;
        public static int tvInstallationId = 2131231344;
        public static int tvLastValidated = 2131231345;
        public static int tvLicenseCardBadge = 2131231346;
        public static int tvLicenseCardExpiry = 2131231347;
        public static int tvLicenseCardHeader = 2131231348;
        public static int tvLicenseExpiresRemaining = 2131231349;
        public static int tvLicenseId = 2131231350;
        public static int tvLicenseStatusBadge = 2131231351;
        public static int tvLogCount = 2131231352;
        public static int tvLogDirection = 2131231353;
        public static int tvLogHex = 2131231354;
        public static int tvLogLevel = 2131231355;
        public static int tvLogMessage = 2131231356;
        public static int tvLogTime = 2131231357;
        public static int tvLogTransport = 2131231358;
        public static int tvMonitorLogs = 2131231359;
        public static int tvNetSub = 2131231360;
        public static int tvNetworkRestriction = 2131231361;
        public static int tvOfflineGrace = 2131231362;
        public static int tvPeripheralWarning = 2131231363;
        public static int tvPermStatus = 2131231364;
        public static int tvPosConnBadge = 2131231365;
        public static int tvPosRawPacket = 2131231366;
        public static int tvPosRequestDisplay = 2131231367;
        public static int tvPosResponsePrefix = 2131231368;
        public static int tvPosStatusMessage = 2131231369;
        public static int tvPosUnitDisplay = 2131231370;
        public static int tvPosWeightDisplay = 2131231371;
        public static int tvProtocolProfileName = 2131231372;
        public static int tvReportContent = 2131231373;
        public static int tvScanAddress = 2131231374;
        public static int tvScanDeviceName = 2131231375;
        public static int tvScanManufacturer = 2131231376;
        public static int tvScanRssi = 2131231377;
        public static int tvScanServices = 2131231378;
        public static int tvServerAdvName = 2131231379;
        public static int tvServerClients = 2131231380;
        public static int tvServerDesc = 2131231381;
        public static int tvServerStatusBadge = 2131231382;
        public static int tvServiceTitle = 2131231383;
        public static int tvSettingsAuditBadge = 2131231384;
        public static int tvSettingsAuditDevice = 2131231385;
        public static int tvSettingsAuditExpiry = 2131231386;
        public static int tvSettingsAuditIp = 2131231387;
        public static int tvSettingsInstallationId = 2131231388;
        public static int tvStepBadge = 2131231389;
        public static int tvStepDetail = 2131231390;
        public static int tvStepInstruction = 2131231391;
        public static int tvStepNumber = 2131231392;
        public static int tvStepTitle = 2131231393;
        public static int tvSubtitle = 2131231394;
        public static int tvTareSub = 2131231395;
        public static int tvTargetAddress = 2131231396;
        public static int tvTargetName = 2131231397;
        public static int tvUnitDisplay = 2131231398;
        public static int tvValidationMessage = 2131231399;
        public static int tvWeightDisplay = 2131231400;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_ble_scanner = 2131427356;
        public static int activity_connection = 2131427357;
        public static int activity_debug = 2131427358;
        public static int activity_diagnostic_report = 2131427359;
        public static int activity_emulator = 2131427360;
        public static int activity_gatt_explorer = 2131427361;
        public static int activity_hardware_compat = 2131427362;
        public static int activity_hardware_diagnostics = 2131427363;
        public static int activity_license_details = 2131427364;
        public static int activity_main = 2131427365;
        public static int activity_pos_workflow = 2131427366;
        public static int activity_settings = 2131427367;
        public static int item_ble_scan_device = 2131427386;
        public static int item_device = 2131427387;
        public static int item_gatt_service = 2131427388;
        public static int item_packet_log = 2131427389;
        public static int item_workflow_step = 2131427390;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int btn_connect_device = 2131623972;
        public static int btn_debug_logs = 2131623973;
        public static int btn_emulator = 2131623974;
        public static int btn_hw_check = 2131623975;
        public static int btn_mode_toggle = 2131623976;
        public static int btn_send_weight = 2131623977;
        public static int btn_settings = 2131623978;
        public static int btn_stable_toggle = 2131623979;
        public static int btn_tare = 2131623980;
        public static int btn_zero = 2131623981;
        public static int default_weight = 2131623993;
        public static int key_backspace = 2131624002;
        public static int key_clear = 2131624003;
        public static int key_dot = 2131624004;
        public static int state_advertising = 2131624116;
        public static int state_connected = 2131624117;
        public static int state_connecting = 2131624118;
        public static int state_disconnected = 2131624119;
        public static int status_gross = 2131624121;
        public static int status_net = 2131624122;
        public static int status_stable = 2131624123;
        public static int status_tare = 2131624124;
        public static int status_unstable = 2131624125;
        public static int status_zero = 2131624126;
        public static int subtitle_scale = 2131624127;
        public static int title_connection = 2131624128;
        public static int title_scale = 2131624129;
        public static int unit_kg = 2131624130;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_FenveLor = 2131690100;

        private style() {
        }
    }
}
