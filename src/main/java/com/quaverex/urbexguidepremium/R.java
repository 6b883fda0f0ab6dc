package com.quaverex.urbexguidepremium;

public final class R {
    private R() {}
    public static final class color {
        public static final int black = 2131034145;
        public static final int cardview_background_dark = 2131034158;
        public static final int cardview_background_light = 2131034159;
        public static final int dark_background = 2131034176;
        public static final int darker_background = 2131034177;
        public static final int hint_black = 2131034226;
        public static final int hint_white = 2131034227;
        public static final int my_primary_green = 2131034694;
        public static final int my_secondary_green = 2131034695;
        public static final int red = 2131034708;
        public static final int text_black = 2131034724;
        public static final int text_white = 2131034725;
        public static final int title_white = 2131034726;
        public static final int white = 2131034729;

        private color() {}
    }

    public static final class drawable {
        public static final int app_icon_image = 2131165270;
        public static final int btn_background = 2131165273;
        public static final int empty_button = 2131165306;
        public static final int ic_baseline_add_24 = 2131165309;
        public static final int ic_baseline_add_location_24 = 2131165310;
        public static final int ic_baseline_arrow_back_ios_24 = 2131165311;
        public static final int ic_baseline_arrow_drop_down_24 = 2131165312;
        public static final int ic_baseline_arrow_drop_up_24 = 2131165313;
        public static final int ic_baseline_arrow_forward_ios_24 = 2131165314;
        public static final int ic_baseline_error_24 = 2131165315;
        public static final int ic_baseline_favorite_24 = 2131165316;
        public static final int ic_baseline_favorite_border_24 = 2131165317;
        public static final int ic_baseline_flashlight_on_24 = 2131165318;
        public static final int ic_baseline_format_list_bulleted_24 = 2131165319;
        public static final int ic_baseline_health_and_safety_24 = 2131165320;
        public static final int ic_baseline_home_24 = 2131165321;
        public static final int ic_baseline_location_on_24 = 2131165322;
        public static final int ic_baseline_manage_accounts_24 = 2131165323;
        public static final int ic_baseline_map_24 = 2131165324;
        public static final int ic_baseline_menu_book_24 = 2131165325;
        public static final int ic_baseline_more_horiz_24 = 2131165326;
        public static final int ic_baseline_more_vert_24 = 2131165327;
        public static final int ic_baseline_open_in_new_24 = 2131165328;
        public static final int ic_baseline_person_24 = 2131165329;
        public static final int ic_baseline_person_search_24 = 2131165330;
        public static final int ic_baseline_photo_camera_24 = 2131165331;
        public static final int ic_baseline_play_arrow_24 = 2131165332;
        public static final int ic_baseline_replay_circle_filled_24 = 2131165333;
        public static final int ic_baseline_search_24 = 2131165334;
        public static final int ic_baseline_settings_24 = 2131165335;
        public static final int ic_baseline_videocam_24 = 2131165336;
        public static final int ic_launcher_background = 2131165339;
        public static final int ic_launcher_foreground = 2131165340;
        public static final int side_nav_bar = 2131165389;

        private drawable() {}
    }

    public static final class id {
        public static final int access = 2131230735;
        public static final int account_setings_cardview = 2131230769;
        public static final int activate_btn = 2131230792;
        public static final int activation_code = 2131230793;
        public static final int add_location_cardview = 2131230796;
        public static final int already_have_account = 2131230803;
        public static final int attribute = 2131230812;
        public static final int bottomNavigationView = 2131230825;
        public static final int btn_back = 2131230835;
        public static final int btn_delete = 2131230836;
        public static final int btn_image_back = 2131230837;
        public static final int btn_report = 2131230838;
        public static final int btn_report_back = 2131230839;
        public static final int btn_send_report = 2131230840;
        public static final int card_access = 2131230846;
        public static final int card_attribute = 2131230847;
        public static final int card_description = 2131230848;
        public static final int card_find_google = 2131230849;
        public static final int card_find_google_maps = 2131230850;
        public static final int card_image = 2131230851;
        public static final int card_last_visit = 2131230852;
        public static final int card_views = 2131230853;
        public static final int container = 2131230880;
        public static final int description = 2131230900;
        public static final int description_txt = 2131230901;
        public static final int description_view = 2131230902;
        public static final int distance_txt = 2131230916;
        public static final int email = 2131230933;
        public static final int equipment_cardview = 2131230939;
        public static final int et_description = 2131230940;
        public static final int et_search_places = 2131230941;
        public static final int et_search_profiles = 2131230942;
        public static final int et_title = 2131230943;
        public static final int fab = 2131230947;
        public static final int finding_locations_cardview = 2131230953;
        public static final int follow_btn = 2131230958;
        public static final int google_maps_cardview = 2131230966;
        public static final int home = 2131230975;
        public static final int image = 2131230987;
        public static final int imageSlider = 2131230988;
        public static final int image_layout = 2131230989;
        public static final int image_txt = 2131230990;
        public static final int image_view = 2131230991;
        public static final int img_desc_1 = 2131230992;
        public static final int img_desc_2 = 2131230993;
        public static final int img_google_maps = 2131230994;
        public static final int img_hide_description = 2131230995;
        public static final int img_overpass_turbo = 2131230996;
        public static final int img_show_description = 2131230997;
        public static final int img_urbex_elite = 2131230998;
        public static final int introduction_cardview = 2131231002;
        public static final int iv_auto_image_slider = 2131231011;
        public static final int iv_gif_container = 2131231012;
        public static final int last_visit = 2131231016;
        public static final int layout_introduction = 2131231018;
        public static final int layout_main = 2131231019;
        public static final int layout_own_locations = 2131231020;
        public static final int layout_post = 2131231021;
        public static final int like_img = 2131231026;
        public static final int link = 2131231030;
        public static final int ll_show_description = 2131231033;
        public static final int location_layout = 2131231034;
        public static final int login_btn = 2131231035;
        public static final int m_card_view = 2131231036;
        public static final int main_back = 2131231037;
        public static final int main_view = 2131231038;
        public static final int map = 2131231039;
        public static final int mapp = 2131231040;
        public static final int more = 2131231073;
        public static final int my_locations = 2131231099;
        public static final int no_account_yet = 2131231112;
        public static final int no_code_yet = 2131231113;
        public static final int overpass_turbo_cardview = 2131231125;
        public static final int own_locations_cardview = 2131231127;
        public static final int password = 2131231134;
        public static final int photography_cardview = 2131231140;
        public static final int post_description_txt = 2131231144;
        public static final int post_image = 2131231145;
        public static final int post_title_txt = 2131231146;
        public static final int prev_img = 2131231147;
        public static final int profile = 2131231148;
        public static final int profile_img = 2131231149;
        public static final int profile_layout = 2131231150;
        public static final int r_blocked = 2131231153;
        public static final int r_demolished = 2131231154;
        public static final int r_none = 2131231155;
        public static final int r_reused = 2131231156;
        public static final int radioReportType = 2131231158;
        public static final int recycler_view_places = 2131231161;
        public static final int recycler_view_posts = 2131231162;
        public static final int recycler_view_profiles = 2131231163;
        public static final int register_btn = 2131231164;
        public static final int report_view = 2131231165;
        public static final int s_show_description = 2131231173;
        public static final int safety_cardview = 2131231174;
        public static final int scroll_view_finding_locs = 2131231186;
        public static final int search = 2131231188;
        public static final int search_places = 2131231196;
        public static final int search_places_view = 2131231197;
        public static final int search_profiles = 2131231199;
        public static final int search_profiles_view = 2131231200;
        public static final int status_tv = 2131231240;
        public static final int title = 2131231284;
        public static final int title_txt = 2131231287;
        public static final int txt_id = 2131231300;
        public static final int txt_layout = 2131231301;
        public static final int txt_likes = 2131231302;
        public static final int upload_btn = 2131231307;
        public static final int urbex_elite_cardview = 2131231308;
        public static final int username = 2131231310;
        public static final int username_txt = 2131231311;
        public static final int what_is_urbex_cardview = 2131231322;

        private id() {}
    }

    public static final class layout {
        public static final int activity_activate = 2131427356;
        public static final int activity_login = 2131427357;
        public static final int activity_main = 2131427358;
        public static final int activity_register = 2131427359;
        public static final int fragment_create_post = 2131427378;
        public static final int fragment_home = 2131427379;
        public static final int fragment_map = 2131427380;
        public static final int fragment_more = 2131427381;
        public static final int fragment_profile = 2131427382;
        public static final int fragment_search = 2131427383;
        public static final int fragment_universal_location = 2131427384;
        public static final int fragment_universal_profile = 2131427385;
        public static final int image_slider_layout_item = 2131427386;
        public static final int location_list_item = 2131427387;
        public static final int post_grid_item = 2131427449;
        public static final int post_item = 2131427450;
        public static final int profile_list_item = 2131427451;

        private layout() {}
    }

    public static final class menu {
        public static final int bottom_nav_menu = 2131492864;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static final int access = 2131689499;
        public static final int accessOO = 2131689500;
        public static final int activate = 2131689501;
        public static final int activate_premium_version = 2131689502;
        public static final int airplane_abandoned = 2131689503;
        public static final int airport_abandoned = 2131689504;
        public static final int allowedAccess = 2131689505;
        public static final int already_have_account = 2131689506;
        public static final int an_error_occurred = 2131689507;
        public static final int app_name = 2131689509;
        public static final int attributeOO = 2131689511;
        public static final int attributes = 2131689512;
        public static final int authentication_failed = 2131689513;
        public static final int back = 2131689514;
        public static final int barracks_abandoned = 2131689515;
        public static final int beach = 2131689516;
        public static final int block_of_flats_abandoned = 2131689517;
        public static final int blocked = 2131689518;
        public static final int bridge = 2131689521;
        public static final int bridge_abandoned = 2131689522;
        public static final int bunker = 2131689523;
        public static final int bunker_abandoned = 2131689524;
        public static final int cabin = 2131689525;
        public static final int cabin_abandoned = 2131689526;
        public static final int castle = 2131689527;
        public static final int castle_abandoned = 2131689528;
        public static final int church = 2131689533;
        public static final int church_abandoned = 2131689534;
        public static final int city_abandoned = 2131689535;
        public static final int condition_checked = 2131689555;
        public static final int default_web_client_id = 2131689556;
        public static final int delete_post = 2131689557;
        public static final int demolished = 2131689558;
        public static final int description = 2131689559;
        public static final int downloading00 = 2131689560;
        public static final int email_address = 2131689561;
        public static final int enter_your_activation_code = 2131689562;
        public static final int entranceFee = 2131689563;
        public static final int error = 2131689564;
        public static final int factory = 2131689569;
        public static final int factory_abandoned = 2131689570;
        public static final int find_on_google = 2131689571;
        public static final int find_on_google_maps = 2131689572;
        public static final int follow = 2131689573;
        public static final int forbiddenAccess = 2131689574;
        public static final int garage_abandoned = 2131689575;
        public static final int gcm_defaultSenderId = 2131689576;
        public static final int give_description = 2131689577;
        public static final int give_title = 2131689578;
        public static final int google_api_key = 2131689579;
        public static final int google_app_id = 2131689580;
        public static final int google_crash_reporting_api_key = 2131689581;
        public static final int google_storage_bucket = 2131689582;
        public static final int hide_description = 2131689584;
        public static final int home = 2131689585;
        public static final int hospital = 2131689586;
        public static final int hospital_abandoned = 2131689587;
        public static final int hotel = 2131689588;
        public static final int hotel_abandoned = 2131689589;
        public static final int house_abandoned = 2131689590;
        public static final int images = 2131689592;
        public static final int industry_abandoned = 2131689593;
        public static final int invalid_code = 2131689594;
        public static final int island = 2131689595;
        public static final int island_abandoned = 2131689596;
        public static final int lake = 2131689598;
        public static final int latitude = 2131689599;
        public static final int login = 2131689600;
        public static final int longitude = 2131689601;
        public static final int map = 2131689627;
        public static final int map_key = 2131689628;
        public static final int military_abandoned = 2131689649;
        public static final int mine = 2131689650;
        public static final int mine_abandoned = 2131689651;
        public static final int more = 2131689652;
        public static final int mountain = 2131689653;
        public static final int nature = 2131689690;
        public static final int need_permission = 2131689689;
        public static final int new_post = 2131689691;
        public static final int next = 2131689692;
        public static final int no_account_yet = 2131689693;
        public static final int no_code_yet = 2131689694;
        public static final int no_image_yet = 2131689695;
        public static final int no_issue = 2131689696;
        public static final int other = 2131689697;
        public static final int other_abandoned = 2131689698;
        public static final int other_abandoned_building = 2131689699;
        public static final int palace = 2131689700;
        public static final int palace_abandoned = 2131689701;
        public static final int park = 2131689702;
        public static final int park_abandoned = 2131689703;
        public static final int password = 2131689704;
        public static final int peak = 2131689710;
        public static final int please_wait = 2131689711;
        public static final int pls_select = 2131689712;
        public static final int possibleAccess = 2131689713;
        public static final int power_plant = 2131689714;
        public static final int power_plant_abandoned = 2131689715;
        public static final int premium = 2131689716;
        public static final int prison = 2131689717;
        public static final int prison_abandoned = 2131689718;
        public static final int profile = 2131689719;
        public static final int project_id = 2131689720;
        public static final int publish = 2131689721;
        public static final int quarry_abandoned = 2131689722;
        public static final int r_blocked = 2131689723;
        public static final int r_demolished = 2131689724;
        public static final int r_reused = 2131689725;
        public static final int railway_system = 2131689726;
        public static final int railway_system_abandoned = 2131689727;
        public static final int register = 2131689728;
        public static final int report_issue = 2131689729;
        public static final int restaurant = 2131689730;
        public static final int restaurant_abandoned = 2131689731;
        public static final int reused = 2131689732;
        public static final int river = 2131689733;
        public static final int road = 2131689734;
        public static final int road_abandoned = 2131689735;
        public static final int ruin = 2131689736;
        public static final int save = 2131689737;
        public static final int school = 2131689738;
        public static final int school_abandoned = 2131689739;
        public static final int search = 2131689740;
        public static final int search_for_places = 2131689741;
        public static final int search_for_profiles = 2131689742;
        public static final int send_report = 2131689744;
        public static final int ship = 2131689745;
        public static final int ship_abandoned = 2131689746;
        public static final int shop_abandoned = 2131689747;
        public static final int show_description = 2131689748;
        public static final int swimming_pool = 2131689750;
        public static final int swimming_pool_abandoned = 2131689751;
        public static final int tower = 2131689752;
        public static final int tower_abandoned = 2131689753;
        public static final int tunnel = 2131689754;
        public static final int tunnel_abandoned = 2131689755;
        public static final int unfollow = 2131689756;
        public static final int unknownAccess = 2131689757;
        public static final int uploading00 = 2131689758;
        public static final int urban = 2131689759;
        public static final int username = 2131689760;
        public static final int username_email_allready_taken = 2131689761;
        public static final int vehicle = 2131689762;
        public static final int vehicle_abandoned = 2131689763;
        public static final int viewpoint = 2131689764;
        public static final int village = 2131689765;
        public static final int village_abandoned = 2131689766;

        private string() {}
    }

    public static final class style {
        public static final int CardViewStyle = 2131755284;
        public static final int Theme_UrbexGuidePremium = 2131755587;

        private style() {}
    }
}
