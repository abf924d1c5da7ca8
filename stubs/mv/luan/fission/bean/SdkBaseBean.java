package mv.luan.fission.bean;

/**
 * Stand-in for the fission SDK's base answer bean (an outside SDK that is not here); the beans of
 * this package extend it. None of its members is used in this build.
 */
public class SdkBaseBean {
}
