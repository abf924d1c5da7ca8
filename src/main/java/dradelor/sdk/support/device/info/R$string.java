/*
 * Holds named int constants, one per string key, grouped by name prefix (action, battery, camera,
 * menu, net, settings, store, system, usb). Every field is static final with a literal value, so
 * the class has no logic, and other code reads the values by field name. Within the listing,
 * values rise in the same alphabetical order as the names.
 */
package dradelor.sdk.support.device.info;

public final class R$string {
    /**
     * Every field is a compile-time constant, so javac copies the literal into each class that
     * reads it. Changing a value here only reaches callers that are recompiled against this class.
     */
    public static final int action_about = 2131689522;
    public static final int action_settings = 2131689523;
    /**
     * The values are not contiguous: app_name follows action_settings after a gap, and
     * battery_voltage and camera_af_modes are also separated by one. Code must never step from one
     * constant to the next by adding one.
     */
    public static final int app_name = 2131689528;
    /**
     * The battery_ keys take consecutive values, and so do the camera_ keys that follow after a
     * gap of one.
     */
    public static final int battery_average = 2131689529;
    public static final int battery_health = 2131689530;
    public static final int battery_level = 2131689531;
    public static final int battery_power_profile = 2131689532;
    public static final int battery_power_source = 2131689533;
    public static final int battery_present = 2131689534;
    public static final int battery_status = 2131689535;
    public static final int battery_technology = 2131689536;
    public static final int battery_temperature = 2131689537;
    public static final int battery_voltage = 2131689538;
    public static final int camera_af_modes = 2131689540;
    public static final int camera_aperture = 2131689541;
    public static final int camera_color_filter = 2131689542;
    public static final int camera_flash = 2131689543;
    public static final int camera_focal_length = 2131689544;
    public static final int camera_formats = 2131689545;
    public static final int camera_iso = 2131689546;
    public static final int camera_orientation = 2131689547;
    public static final int camera_pixel_size = 2131689548;
    public static final int camera_resolution = 2131689549;
    public static final int camera_size = 2131689550;
    public static final int camera_view_angle = 2131689551;
    /**
     * Nineteen menu_ keys take consecutive values from menu_app to menu_virtual.
     */
    public static final int menu_app = 2131689578;
    public static final int menu_applications = 2131689579;
    public static final int menu_battery = 2131689580;
    public static final int menu_bluetooth = 2131689581;
    public static final int menu_camera = 2131689582;
    public static final int menu_codecs = 2131689583;
    public static final int menu_debug = 2131689584;
    public static final int menu_device = 2131689585;
    public static final int menu_emulator = 2131689586;
    public static final int menu_hardware = 2131689587;
    public static final int menu_input = 2131689588;
    public static final int menu_net = 2131689589;
    public static final int menu_others = 2131689590;
    public static final int menu_partitions = 2131689591;
    public static final int menu_soc = 2131689592;
    public static final int menu_store = 2131689593;
    public static final int menu_system = 2131689594;
    public static final int menu_thermal = 2131689595;
    public static final int menu_virtual = 2131689596;
    /**
     * nav_header_options sits directly before the fourteen consecutive net_ values.
     */
    public static final int nav_header_options = 2131689613;
    public static final int net_bssid = 2131689614;
    public static final int net_frequency = 2131689615;
    public static final int net_id = 2131689616;
    public static final int net_ipv4 = 2131689617;
    public static final int net_ipv6 = 2131689618;
    public static final int net_level = 2131689619;
    public static final int net_link_speed = 2131689620;
    public static final int net_mac = 2131689621;
    public static final int net_proxy = 2131689622;
    public static final int net_proxy_host = 2131689623;
    public static final int net_proxy_port = 2131689624;
    public static final int net_rssi = 2131689625;
    public static final int net_ssid = 2131689626;
    public static final int net_state = 2131689627;
    /**
     * A gap of one separates the two settings_ values from the store_ pair. The store_ pair then
     * runs straight into the system_ block.
     */
    public static final int settings_language = 2131689648;
    public static final int settings_language_default = 2131689649;
    public static final int store_mem_name = 2131689651;
    public static final int store_sd_name = 2131689652;
    /**
     * Twenty-six system_ keys take consecutive values, in alphabetical order.
     */
    public static final int system_api = 2131689653;
    public static final int system_baseband = 2131689654;
    public static final int system_board = 2131689655;
    public static final int system_brand = 2131689656;
    public static final int system_build = 2131689657;
    public static final int system_build_type = 2131689658;
    public static final int system_builder = 2131689659;
    public static final int system_code_name = 2131689660;
    public static final int system_density = 2131689661;
    public static final int system_description = 2131689662;
    public static final int system_device = 2131689663;
    public static final int system_device_features = 2131689664;
    public static final int system_fingerprint = 2131689665;
    public static final int system_incremental = 2131689666;
    public static final int system_language = 2131689667;
    public static final int system_manufacture = 2131689668;
    public static final int system_model = 2131689669;
    public static final int system_platform = 2131689670;
    public static final int system_product = 2131689671;
    public static final int system_refresh_rate = 2131689672;
    public static final int system_release = 2131689673;
    public static final int system_security = 2131689674;
    public static final int system_tags = 2131689675;
    public static final int system_timezone = 2131689676;
    public static final int system_uptime = 2131689677;
    public static final int system_vm = 2131689678;
    /**
     * Nine usb_ keys take consecutive values, ending the table.
     */
    public static final int usb_device_id = 2131689680;
    public static final int usb_devices = 2131689681;
    public static final int usb_model = 2131689682;
    public static final int usb_not_found = 2131689683;
    public static final int usb_number = 2131689684;
    public static final int usb_path = 2131689685;
    public static final int usb_serial = 2131689686;
    public static final int usb_vendor = 2131689687;
    public static final int usb_version = 2131689688;

    /**
     * The private constructor allows no instances, so the constants are reached through the class
     * name alone.
     */
    private R$string() {
    }
}
