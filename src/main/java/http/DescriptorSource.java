package http;

/**
 * 读取请求描述
 */
public interface DescriptorSource extends HttpMessage {

    /**
     * 获取请求描述
     */
    String getDescriptor();

}
