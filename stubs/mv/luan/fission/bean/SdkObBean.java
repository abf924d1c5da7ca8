package mv.luan.fission.bean;

/**
 * Stand-in for a bean of the fission SDK (an outside SDK that is not here) that SdkDataBean holds.
 * None of its members is used in this build.
 */
public class SdkObBean {
}
