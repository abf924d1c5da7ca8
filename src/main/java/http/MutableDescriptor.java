package http;

/**
 * 可修改请求描述
 */
public interface MutableDescriptor extends HeaderWriter, DescriptorSource {

    /**
     * 修改请求描述
     */
    void setDescriptor(String value);

}
