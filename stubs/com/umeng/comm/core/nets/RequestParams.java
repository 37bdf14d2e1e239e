// Stand-in for the Umeng community SDK's RequestParams: the text and file parameters of a request.
package com.umeng.comm.core.nets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    public static class FileParam {
        /** Set by put to the parameter's key. */
        public String paramName;
        public String fileName;
        public byte[] data;

        public FileParam(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final Map<String, Object> textParams = new LinkedHashMap<String, Object>();
    private final List<FileParam> fileParams = new ArrayList<FileParam>();

    /**
     * A FileParam is added to the file parameters (several may share a key); any other value replaces
     * the text parameter of that key. A null value is left out.
     */
    public void put(String key, Object value) {
        if (value instanceof FileParam) {
            ((FileParam) value).paramName = key;
            fileParams.add((FileParam) value);
        } else if (value != null) {
            textParams.put(key, value);
        }
    }

    public Map<String, Object> getTextParams() {
        return textParams;
    }

    public List<FileParam> getFileParams() {
        return fileParams;
    }
}
