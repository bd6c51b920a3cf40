package com.dalredor.parts.test;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int pref_content_langs_titles = 0x7f030005;
        public static final int pref_content_langs_values = 0x7f030006;
        public static final int pref_search_by_titles = 0x7f030007;
        public static final int pref_search_by_toc_titles = 0x7f030008;
        public static final int pref_search_by_toc_values = 0x7f030009;
        public static final int pref_search_by_values = 0x7f03000a;
        public static final int pref_sort_by_titles = 0x7f03000b;
        public static final int pref_sort_by_values = 0x7f03000c;
    }

    public static final class color {
        private color() {}

        public static final int black = 0x7f060022;
        public static final int black2 = 0x7f060023;
        public static final int button_background = 0x7f06002a;
        public static final int darkGrey = 0x7f06003c;
        public static final int grey = 0x7f06006b;
        public static final int main_color = 0x7f0601bd;
        public static final int pager = 0x7f060279;
        public static final int purple_200 = 0x7f060283;
        public static final int purple_500 = 0x7f060284;
        public static final int purple_700 = 0x7f060285;
        public static final int teal_200 = 0x7f060292;
        public static final int teal_700 = 0x7f060293;
        public static final int translucent_grey = 0x7f060296;
        public static final int translucent_red = 0x7f060297;
        public static final int white = 0x7f060298;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f070051;
        public static final int activity_vertical_margin = 0x7f070052;
        public static final int listitem_entry_margin = 0x7f0700a0;
        public static final int login_box_width = 0x7f0700a1;
        public static final int login_logo_margin = 0x7f0700a2;
        public static final int visual_margin = 0x7f0702cd;
    }

    public static final class drawable {
        private drawable() {}

        public static final int add_to_cart_btn = 0x7f080078;
        public static final int blanknotesicon = 0x7f08007b;
        public static final int brands_challenger = 0x7f08007c;
        public static final int brands_fendt = 0x7f08007d;
        public static final int brands_gsi = 0x7f08007e;
        public static final int brands_mf = 0x7f08007f;
        public static final int brands_valtra = 0x7f080080;
        public static final int cross = 0x7f08009c;
        public static final int fillednotesicon = 0x7f0800a2;
        public static final int fingerprint_scan = 0x7f0800a5;
        public static final int ic_action_about = 0x7f0800ad;
        public static final int ic_action_cancel = 0x7f0800ae;
        public static final int ic_action_cloud = 0x7f0800af;
        public static final int ic_action_discard = 0x7f0800b0;
        public static final int ic_action_download = 0x7f0800b1;
        public static final int ic_action_email = 0x7f0800b2;
        public static final int ic_action_new = 0x7f0800b3;
        public static final int ic_action_pause = 0x7f0800b4;
        public static final int ic_action_refresh = 0x7f0800b5;
        public static final int ic_action_search = 0x7f0800b6;
        public static final int ic_action_settings = 0x7f0800b7;
        public static final int ic_action_sort_by_size = 0x7f0800b8;
        public static final int ic_action_upload = 0x7f0800b9;
        public static final int ic_action_view_as_list = 0x7f0800ba;
        public static final int ic_app_small1 = 0x7f0800bb;
        public static final int ic_launcher_background = 0x7f0800c1;
        public static final int ic_launcher_foreground = 0x7f0800c2;
        public static final int information = 0x7f0800cb;
        public static final int link = 0x7f0800cc;
        public static final int newiconcomment = 0x7f080108;
        public static final int pogo_background = 0x7f080115;
        public static final int pogo_collapse_gray = 0x7f080116;
        public static final int pogo_expand_gray = 0x7f080117;
        public static final int pogo_ic_arrow = 0x7f080118;
        public static final int pogo_ic_book_offline = 0x7f080119;
        public static final int pogo_ic_book_online = 0x7f08011a;
        public static final int pogo_ic_launcher = 0x7f08011b;
        public static final int pogo_ic_notification = 0x7f08011c;
        public static final int pogo_logo_color = 0x7f08011d;
        public static final int pogo_logo_main = 0x7f08011e;
        public static final int pogo_logo_white = 0x7f08011f;
        public static final int pogo_support_icon = 0x7f080120;
        public static final int support_icon = 0x7f080122;
        public static final int wrench = 0x7f080126;
    }

    public static final class id {
        private id() {}

        public static final int TextView01 = 0x7f09000e;
        public static final int TextView02 = 0x7f09000f;
        public static final int action_add = 0x7f090035;
        public static final int action_cart = 0x7f09003d;
        public static final int action_discard = 0x7f090040;
        public static final int action_email = 0x7f090042;
        public static final int action_export = 0x7f090043;
        public static final int action_filter_serial = 0x7f090044;
        public static final int action_filter_title = 0x7f090045;
        public static final int action_filters = 0x7f090046;
        public static final int action_library = 0x7f090048;
        public static final int action_search = 0x7f09004e;
        public static final int action_settings = 0x7f09004f;
        public static final int add_qty_btn = 0x7f090054;
        public static final int addtocart_btn_add = 0x7f090055;
        public static final int addtocart_btn_delete = 0x7f090056;
        public static final int addtocart_txt_comments = 0x7f090057;
        public static final int addtocart_txt_partdescription = 0x7f090058;
        public static final int addtocart_txt_partnumber = 0x7f090059;
        public static final int addtocart_txt_qty = 0x7f09005a;
        public static final int btnClose = 0x7f090078;
        public static final int btnEnableAuth = 0x7f090079;
        public static final int catalog_frg_entries = 0x7f09007f;
        public static final int change_btn_changePassword = 0x7f090088;
        public static final int change_pgb_progress = 0x7f090089;
        public static final int change_txt_currentPassword = 0x7f09008a;
        public static final int change_txt_newPassword = 0x7f09008b;
        public static final int commentDescription = 0x7f090096;
        public static final int commentTitle = 0x7f090097;
        public static final int container = 0x7f09009b;
        public static final int container2 = 0x7f09009c;
        public static final int dbs_label_binNumber = 0x7f0900ab;
        public static final int dbs_label_cost = 0x7f0900ac;
        public static final int dbs_label_quantity = 0x7f0900ad;
        public static final int dbs_label_retailPrice = 0x7f0900ae;
        public static final int dbs_label_sellingPrice = 0x7f0900af;
        public static final int dbs_label_stock = 0x7f0900b0;
        public static final int dbs_txt_binNumber = 0x7f0900b1;
        public static final int dbs_txt_cost = 0x7f0900b2;
        public static final int dbs_txt_quantity = 0x7f0900b3;
        public static final int dbs_txt_retailPrice = 0x7f0900b4;
        public static final int dbs_txt_sellingPrice = 0x7f0900b5;
        public static final int dbs_txt_stock = 0x7f0900b6;
        public static final int dialog_search_by_list = 0x7f0900c4;
        public static final int dialog_search_by_toc = 0x7f0900c5;
        public static final int div_brand_header = 0x7f0900cd;
        public static final int div_catalog = 0x7f0900ce;
        public static final int div_loadingCatalogs = 0x7f0900cf;
        public static final int div_splash = 0x7f0900d0;
        public static final int div_titles = 0x7f0900d1;
        public static final int div_waiting = 0x7f0900d2;
        public static final int email = 0x7f0900e2;
        public static final int entrydetail_btn_add = 0x7f0900e8;
        public static final int entrydetail_image = 0x7f0900e9;
        public static final int entrydetail_lbl_qty = 0x7f0900ea;
        public static final int entrydetail_txt_item = 0x7f0900eb;
        public static final int entrydetail_txt_partdescription = 0x7f0900ec;
        public static final int entrydetail_txt_qty = 0x7f0900ed;
        public static final int fullScreenImageView = 0x7f090105;
        public static final int illustration_btn_nextPage = 0x7f09012b;
        public static final int illustration_btn_previousPage = 0x7f09012c;
        public static final int illustration_lbl_supp_title = 0x7f09012d;
        public static final int illustration_pgb_loading = 0x7f09012e;
        public static final int imgLock = 0x7f090130;
        public static final int img_brand = 0x7f090131;
        public static final int img_brand_header = 0x7f090132;
        public static final int img_download = 0x7f090133;
        public static final int img_illustration = 0x7f090134;
        public static final int img_status_catalog = 0x7f090135;
        public static final int library_btn_cancelDownload = 0x7f090145;
        public static final int library_div_download = 0x7f090146;
        public static final int library_frt_catalogsList = 0x7f090147;
        public static final int library_pgb_download = 0x7f090148;
        public static final int library_txt_download = 0x7f090149;
        public static final int library_txt_header = 0x7f09014a;
        public static final int library_txt_progress = 0x7f09014b;
        public static final int listitem_cart_lbl_comments = 0x7f090152;
        public static final int listitem_cart_lbl_partdescription = 0x7f090153;
        public static final int listitem_cart_lbl_partnumber = 0x7f090154;
        public static final int listitem_cart_lbl_qty = 0x7f090155;
        public static final int listitem_catalog_txt_catalogId = 0x7f090156;
        public static final int listitem_catalog_txt_category = 0x7f090157;
        public static final int listitem_catalog_txt_title = 0x7f090158;
        public static final int listitem_entry_comments = 0x7f090159;
        public static final int listitem_entry_description = 0x7f09015a;
        public static final int listitem_entry_div_parent = 0x7f09015b;
        public static final int listitem_entry_img_cartIcon = 0x7f09015c;
        public static final int listitem_entry_img_infoComment = 0x7f09015d;
        public static final int listitem_entry_img_infoIcon = 0x7f09015e;
        public static final int listitem_entry_img_linkIcon = 0x7f09015f;
        public static final int listitem_entry_img_wrenchIcon = 0x7f090160;
        public static final int listitem_entry_page = 0x7f090161;
        public static final int listitem_entry_partnumber = 0x7f090162;
        public static final int listitem_entry_title = 0x7f090163;
        public static final int listitem_entry_txt_itemid = 0x7f090164;
        public static final int listitem_toc_div_titles = 0x7f090165;
        public static final int listitem_toc_img_expand = 0x7f090166;
        public static final int listitem_toc_img_open = 0x7f090167;
        public static final int listitem_toc_txt_indent = 0x7f090168;
        public static final int listitem_toc_txt_pageNumber = 0x7f090169;
        public static final int listitem_toc_txt_pageTitle = 0x7f09016a;
        public static final int login = 0x7f09016b;
        public static final int login_btn_help = 0x7f09016c;
        public static final int login_btn_help_label = 0x7f09016d;
        public static final int login_btn_resetPassword = 0x7f09016e;
        public static final int login_chk_rememberme = 0x7f09016f;
        public static final int login_div_back = 0x7f090170;
        public static final int login_form = 0x7f090171;
        public static final int login_form_container = 0x7f090172;
        public static final int login_img_whitelogo = 0x7f090173;
        public static final int login_lbl_versionLabel = 0x7f090174;
        public static final int login_status = 0x7f090175;
        public static final int login_status_message = 0x7f090176;
        public static final int main_btn_ok = 0x7f090178;
        public static final int pager = 0x7f0901cd;
        public static final int pg_loadingIndex = 0x7f0901d8;
        public static final int pref_search_allbrands = 0x7f0901dc;
        public static final int pref_search_brand_AGCO = 0x7f0901dd;
        public static final int pref_search_brand_AGCOAllis = 0x7f0901de;
        public static final int pref_search_brand_AGChem = 0x7f0901df;
        public static final int pref_search_brand_Agcostar = 0x7f0901e0;
        public static final int pref_search_brand_Farmhand = 0x7f0901e1;
        public static final int pref_search_brand_Fella = 0x7f0901e2;
        public static final int pref_search_brand_GSI = 0x7f0901e3;
        public static final int pref_search_brand_GeneralPublications = 0x7f0901e4;
        public static final int pref_search_brand_Gleaner = 0x7f0901e5;
        public static final int pref_search_brand_Glencoe = 0x7f0901e6;
        public static final int pref_search_brand_Hesston = 0x7f0901e7;
        public static final int pref_search_brand_Laverda = 0x7f0901e8;
        public static final int pref_search_brand_Loral = 0x7f0901e9;
        public static final int pref_search_brand_NewIdea = 0x7f0901ea;
        public static final int pref_search_brand_SpraCoupe = 0x7f0901eb;
        public static final int pref_search_brand_Sunflower = 0x7f0901ec;
        public static final int pref_search_brand_Tye = 0x7f0901ed;
        public static final int pref_search_brand_White = 0x7f0901ee;
        public static final int pref_search_brand_WhitePlanters = 0x7f0901ef;
        public static final int pref_search_brand_Willmar = 0x7f0901f0;
        public static final int pref_search_brand_challenger = 0x7f0901f1;
        public static final int pref_search_brand_fendt = 0x7f0901f2;
        public static final int pref_search_brand_mf = 0x7f0901f3;
        public static final int pref_search_brand_valtra = 0x7f0901f4;
        public static final int progress_circular = 0x7f0901f6;
        public static final int rbtn_BookTitle = 0x7f0901fa;
        public static final int rbtn_CatalogNo = 0x7f0901fb;
        public static final int rbtn_Model = 0x7f0901fc;
        public static final int rbtn_OfflineBooks = 0x7f0901fd;
        public static final int rbtn_OnlineBooks = 0x7f0901fe;
        public static final int rbtn_PageTitle = 0x7f0901ff;
        public static final int rbtn_PartDescription = 0x7f090200;
        public static final int rbtn_PartNumber = 0x7f090201;
        public static final int rbtn_SerialNumber = 0x7f090202;
        public static final int rbtn_TocPartNumber = 0x7f090203;
        public static final int recover_btn_reset = 0x7f090204;
        public static final int recover_pgb_progress = 0x7f090205;
        public static final int recover_txt_email = 0x7f090206;
        public static final int relativeFingerAuth = 0x7f090209;
        public static final int remove_qty_btn = 0x7f09020a;
        public static final int scrollView1 = 0x7f09021b;
        public static final int scrollView2 = 0x7f09021c;
        public static final int sign_in_button = 0x7f090241;
        public static final int terms_txt_terms = 0x7f090272;
        public static final int textView1 = 0x7f09027a;
        public static final int textView12 = 0x7f09027b;
        public static final int textView13 = 0x7f09027c;
        public static final int textView2 = 0x7f09027d;
        public static final int txt_password = 0x7f090297;
        public static final int txt_terms = 0x7f090298;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_catalog = 0x7f0c001c;
        public static final int activity_change_password = 0x7f0c001d;
        public static final int activity_custom_full_screenmy = 0x7f0c001e;
        public static final int activity_library = 0x7f0c001f;
        public static final int activity_login = 0x7f0c0020;
        public static final int activity_main = 0x7f0c0021;
        public static final int activity_page = 0x7f0c0022;
        public static final int activity_picklist = 0x7f0c0023;
        public static final int activity_recover_password = 0x7f0c0024;
        public static final int activity_search_settings = 0x7f0c0025;
        public static final int activity_searchable = 0x7f0c0026;
        public static final int dialog_faceauth_login = 0x7f0c0037;
        public static final int fragment_change_password = 0x7f0c003a;
        public static final int fragment_comment_detail = 0x7f0c003b;
        public static final int fragment_dialog = 0x7f0c003c;
        public static final int fragment_entrydetail_dialog = 0x7f0c003d;
        public static final int fragment_faceauth_provider = 0x7f0c003e;
        public static final int fragment_illustration = 0x7f0c003f;
        public static final int fragment_partlist = 0x7f0c0040;
        public static final int fragment_recover_password = 0x7f0c0041;
        public static final int fragment_settings_dialog = 0x7f0c0042;
        public static final int fragment_terms = 0x7f0c0043;
        public static final int fragment_toc_dialog = 0x7f0c0044;
        public static final int listcatalog_entries = 0x7f0c004c;
        public static final int listitem_cart = 0x7f0c004d;
        public static final int listitem_catalog = 0x7f0c004e;
        public static final int listitem_entry = 0x7f0c004f;
        public static final int listitem_franchise_header = 0x7f0c0050;
        public static final int listitem_toc = 0x7f0c0051;
    }

    public static final class menu {
        private menu() {}

        public static final int catalog = 0x7f0e0000;
        public static final int catalog_expand = 0x7f0e0001;
        public static final int filters = 0x7f0e0002;
        public static final int library = 0x7f0e0003;
        public static final int login = 0x7f0e0004;
        public static final int main = 0x7f0e0005;
        public static final int page = 0x7f0e0006;
        public static final int picklist = 0x7f0e0007;
        public static final int search_settings = 0x7f0e0008;
        public static final int settings = 0x7f0e0009;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_round = 0x7f0f0001;
    }

    public static final class raw {
        private raw() {}

        public static final int testpage = 0x7f110000;
    }

    public static final class string {
        private string() {}

        public static final int AGCO = 0x7f120000;
        public static final int AGCOAllis = 0x7f120001;
        public static final int AGChem = 0x7f120002;
        public static final int About = 0x7f120003;
        public static final int Accept = 0x7f120004;
        public static final int Account = 0x7f120005;
        public static final int Add = 0x7f120006;
        public static final int AddToCart = 0x7f120007;
        public static final int Agcostar = 0x7f120008;
        public static final int All = 0x7f120009;
        public static final int Back = 0x7f12000a;
        public static final int BadUsernameOrPassword = 0x7f12000b;
        public static final int BinNumber = 0x7f12000c;
        public static final int BookTitle = 0x7f12000d;
        public static final int Brands = 0x7f12000e;
        public static final int Cancel = 0x7f12000f;
        public static final int CancellingDownload = 0x7f120010;
        public static final int CannotLoginWhileOffline = 0x7f120011;
        public static final int CantAccessYourAccount = 0x7f120012;
        public static final int Cart_ClearCartTitle = 0x7f120013;
        public static final int Cart_ClearCartWarning = 0x7f120014;
        public static final int Cart_Remove = 0x7f120015;
        public static final int Cart_Update = 0x7f120016;
        public static final int Catalog = 0x7f120017;
        public static final int CatalogNo = 0x7f120018;
        public static final int CatalogNotFound = 0x7f120019;
        public static final int CatalogNumber = 0x7f12001a;
        public static final int CatalogSearch = 0x7f12001b;
        public static final int CatalogsSearchSettings = 0x7f12001c;
        public static final int Challenger = 0x7f12001d;
        public static final int ChangePassword = 0x7f12001e;
        public static final int ChangePasswordInfo = 0x7f12001f;
        public static final int ChangeWorkOffline = 0x7f120020;
        public static final int CheckPartInformationServiceConnection = 0x7f120021;
        public static final int CheckingPartInformationServiceConnection = 0x7f120022;
        public static final int CleaningLocalRepositoryForDownload = 0x7f120023;
        public static final int Clear = 0x7f120024;
        public static final int ClearLocalContent = 0x7f120025;
        public static final int ClearPicklist = 0x7f120026;
        public static final int ClearingLocalContent = 0x7f120027;
        public static final int Comment = 0x7f120028;
        public static final int Comments = 0x7f120029;
        public static final int CompletedClearingLocalContent = 0x7f12002a;
        public static final int CompletedRefreshingLocalIndex = 0x7f12002b;
        public static final int Configuration = 0x7f12002c;
        public static final int ConnectAndTryAgain = 0x7f12002d;
        public static final int Contact = 0x7f12002e;
        public static final int Content = 0x7f12002f;
        public static final int ContentLanguage = 0x7f120030;
        public static final int ContentNotAvailable = 0x7f120031;
        public static final int Continue = 0x7f120032;
        public static final int Cost = 0x7f120033;
        public static final int CurrentPassword = 0x7f120034;
        public static final int DealerInfo = 0x7f120035;
        public static final int DealerPrice1 = 0x7f120036;
        public static final int Description = 0x7f120037;
        public static final int DoYouWantToClearPicklist = 0x7f120038;
        public static final int DoYouWantToRemoveAllLocalContent = 0x7f120039;
        public static final int Done = 0x7f12003a;
        public static final int DoubleTapToCancel = 0x7f12003b;
        public static final int DownloadCanceled = 0x7f12003c;
        public static final int DownloadComplete = 0x7f12003d;
        public static final int DownloadLimitReachedError = 0x7f12003e;
        public static final int DownloadingAdditionalResources = 0x7f12003f;
        public static final int DownloadingCatalog = 0x7f120040;
        public static final int DownloadingCatalogData = 0x7f120041;
        public static final int DownloadingIllustrations = 0x7f120042;
        public static final int DownloadingTocData = 0x7f120043;
        public static final int Email = 0x7f120044;
        public static final int EmailCart = 0x7f120045;
        public static final int EmailSupport = 0x7f120046;
        public static final int Error = 0x7f120047;
        public static final int ErrorDownloadingCatalog = 0x7f120048;
        public static final int ErrorDownloadingIllustration = 0x7f120049;
        public static final int ErrorExportingPickList = 0x7f12004a;
        public static final int ErrorInSearch = 0x7f12004b;
        public static final int ErrorInSearchMessage = 0x7f12004c;
        public static final int Export = 0x7f12004d;
        public static final int ExportPicklist = 0x7f12004e;
        public static final int Farmhand = 0x7f12004f;
        public static final int Fella = 0x7f120050;
        public static final int Fendt = 0x7f120051;
        public static final int FranchiseFilter = 0x7f120052;
        public static final int Franchises = 0x7f120053;
        public static final int FromCatalog = 0x7f120054;
        public static final int GSI = 0x7f120055;
        public static final int GeneralFeedback = 0x7f120056;
        public static final int GeneralPublications = 0x7f120057;
        public static final int Gleaner = 0x7f120058;
        public static final int Glencoe = 0x7f120059;
        public static final int GroupStock = 0x7f12005a;
        public static final int Help = 0x7f12005b;
        public static final int Hesston = 0x7f12005c;
        public static final int Illustration = 0x7f12005d;
        public static final int IllustrationNotAvailable = 0x7f12005e;
        public static final int IllustrationNotFoundOnServer = 0x7f12005f;
        public static final int InvalidCredentials = 0x7f120060;
        public static final int InvalidEmail = 0x7f120061;
        public static final int InvalidEmailMessage = 0x7f120062;
        public static final int Item = 0x7f120063;
        public static final int Laverda = 0x7f120064;
        public static final int LearnMore = 0x7f120065;
        public static final int Library = 0x7f120066;
        public static final int Loading = 0x7f120067;
        public static final int LoadingLink = 0x7f120068;
        public static final int LoadingPage = 0x7f120069;
        public static final int LoadingPartsInfoData = 0x7f12006a;
        public static final int LogIn = 0x7f12006b;
        public static final int Loral = 0x7f12006c;
        public static final int MakeThingsBetter = 0x7f12006d;
        public static final int MasseyFerguson = 0x7f12006e;
        public static final int MaterialDescription = 0x7f12006f;
        public static final int MaterialNumber = 0x7f120070;
        public static final int Model = 0x7f120071;
        public static final int NewIdea = 0x7f120072;
        public static final int NewPassword = 0x7f120073;
        public static final int Next = 0x7f120074;
        public static final int NoAvailableResultsForThisSearch = 0x7f120075;
        public static final int NoIllustrationDefinedInThisPage = 0x7f120076;
        public static final int NoItem = 0x7f120077;
        public static final int NoResults = 0x7f120078;
        public static final int NoResultsFound = 0x7f120079;
        public static final int OK = 0x7f12007a;
        public static final int OfflineBooks = 0x7f12007b;
        public static final int OfflineMode = 0x7f12007c;
        public static final int OnHandQuantity = 0x7f12007d;
        public static final int OnlineBooks = 0x7f12007e;
        public static final int Page = 0x7f12007f;
        public static final int PageTitle = 0x7f120080;
        public static final int ParsingError = 0x7f120081;
        public static final int PartDescription = 0x7f120082;
        public static final int PartNumber = 0x7f120083;
        public static final int PartNumberOrDescription = 0x7f120084;
        public static final int PartsInformationService = 0x7f120085;
        public static final int PartsInformationServiceFailed = 0x7f120086;
        public static final int PartsInformationServiceOK = 0x7f120087;
        public static final int PartsList = 0x7f120088;
        public static final int Password = 0x7f120089;
        public static final int PasswordChangeFailed = 0x7f12008a;
        public static final int PasswordChangeSuccessful = 0x7f12008b;
        public static final int PasswordInvalid = 0x7f12008c;
        public static final int PasswordMinimumLengthConditionNotMet = 0x7f12008d;
        public static final int PasswordResetFailed = 0x7f12008e;
        public static final int PasswordResetRequestSent = 0x7f12008f;
        public static final int Picklist = 0x7f120090;
        public static final int PleaseConnectToInternetToRetrieveLatestData = 0x7f120091;
        public static final int PleaseContactYourAdministrator = 0x7f120092;
        public static final int PleaseReferToFAQ = 0x7f120093;
        public static final int PleaseTryAgain = 0x7f120094;
        public static final int PreparingForDownload = 0x7f120095;
        public static final int PressBackToExit = 0x7f120096;
        public static final int Previous = 0x7f120097;
        public static final int PreviousSearches = 0x7f120098;
        public static final int Price = 0x7f120099;
        public static final int PrivacyPolicy = 0x7f12009a;
        public static final int Processing = 0x7f12009b;
        public static final int Quantity = 0x7f12009c;
        public static final int Quantity_Abbreviation = 0x7f12009d;
        public static final int RefreshLocalIndex = 0x7f12009e;
        public static final int Repository = 0x7f12009f;
        public static final int RequestIsExpiredMayHaveProblemWithDeviceTimeZone = 0x7f1200a0;
        public static final int ResetPassword = 0x7f1200a1;
        public static final int ResetPasswordInfo = 0x7f1200a2;
        public static final int ResourceCouldNotBeReached = 0x7f1200a3;
        public static final int Search = 0x7f1200a4;
        public static final int SearchAllCatalogs = 0x7f1200a5;
        public static final int SearchDidNotReturnAnyResults = 0x7f1200a6;
        public static final int SearchFieldFilter = 0x7f1200a7;
        public static final int SearchFilters = 0x7f1200a8;
        public static final int SelectAll = 0x7f1200a9;
        public static final int SelectLanguage = 0x7f1200aa;
        public static final int SendFeedback = 0x7f1200ab;
        public static final int SendUsYourFeedback = 0x7f1200ac;
        public static final int SerialNumber = 0x7f1200ad;
        public static final int SerialSearchAlert = 0x7f1200ae;
        public static final int Settings = 0x7f1200af;
        public static final int SignOut = 0x7f1200b0;
        public static final int SortBy = 0x7f1200b1;
        public static final int SpraCoupe = 0x7f1200b2;
        public static final int Sunflower = 0x7f1200b3;
        public static final int Support = 0x7f1200b4;
        public static final int TOCSearchSettings = 0x7f1200b5;
        public static final int TapToCancel = 0x7f1200b6;
        public static final int TechnicalSpecification = 0x7f1200b7;
        public static final int TermsOfUse = 0x7f1200b8;
        public static final int ThePicklistWasExportedSuccessfully = 0x7f1200b9;
        public static final int ThereWasAnErrorWhenExportingPicklist = 0x7f1200ba;
        public static final int Title = 0x7f1200bb;
        public static final int Tye = 0x7f1200bc;
        public static final int UnableToConnectToServer = 0x7f1200bd;
        public static final int User = 0x7f1200be;
        public static final int UserComments = 0x7f1200bf;
        public static final int UserIsLocked = 0x7f1200c0;
        public static final int Username = 0x7f1200c1;
        public static final int Valtra = 0x7f1200c2;
        public static final int Version = 0x7f1200c3;
        public static final int White = 0x7f1200c4;
        public static final int WhitePlanters = 0x7f1200c5;
        public static final int Willmar = 0x7f1200c6;
        public static final int WorkingOffline = 0x7f1200c7;
        public static final int app_name = 0x7f1200e4;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f1200f0;
        public static final int configureSearch = 0x7f120103;
        public static final int copyright = 0x7f120106;
        public static final int email_title = 0x7f120108;
        public static final int email_title2 = 0x7f120109;
        public static final int empty = 0x7f12010a;
        public static final int error_field_required = 0x7f12010c;
        public static final int hello_blank_fragment = 0x7f12011c;
        public static final int hello_world = 0x7f12011d;
        public static final int left_arrow = 0x7f120121;
        public static final int login_help_howto = 0x7f120122;
        public static final int login_progress_signing_in = 0x7f120123;
        public static final int login_remember_me = 0x7f120124;
        public static final int right_arrow = 0x7f12018b;
        public static final int terms = 0x7f120194;
        public static final int title_activity_search_settings = 0x7f120195;
        public static final int title_activity_searchable = 0x7f120196;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f130009;
        public static final int CustomDialog = 0x7f13011d;
        public static final int Helpshift_Theme_Base = 0x7f13011e;
        public static final int LoginFormContainer = 0x7f13011f;
        public static final int LoginTheme = 0x7f130120;
        public static final int MyCustomHelpshiftTheme = 0x7f130135;
        public static final int POGOTheme = 0x7f130136;
        public static final int POGOThemeFullScreen = 0x7f13013b;
        public static final int POGOTheme_ButtonStyle = 0x7f130137;
        public static final int POGOTheme_ButtonStyle2 = 0x7f130138;
        public static final int POGOTheme_SectionTextStyle = 0x7f130139;
        public static final int POGOTheme_TitleTextStyle = 0x7f13013a;
        public static final int PageTheme = 0x7f13013c;
        public static final int Theme_AGCOBooksToGo = 0x7f130228;
    }

    public static final class xml {
        private xml() {}

        public static final int app_tracker = 0x7f150000;
        public static final int backup_rules = 0x7f150001;
        public static final int data_extraction_rules = 0x7f150002;
        public static final int global_tracker = 0x7f150003;
        public static final int preferences = 0x7f150004;
        public static final int search_settings = 0x7f150005;
        public static final int searchable = 0x7f150006;
    }
}
