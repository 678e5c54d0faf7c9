/*
 * Turns failures into text: a throwable's full printed stack, or operation error messages joined
 * in list order.
 */
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * 异常信息工具
 */
public class ExceptionUtil {
    private ExceptionUtil() {
    }

    /**
     * @return 异常的完整堆栈文本
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes into the in-memory writer, so the text holds the trace as the JDK
        // prints it, causes included.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * @param errorInfos 操作结果的错误信息
     * @return 各条错误信息，以分号分隔
     */
    public static String getErrorInfoDetails(List<OperateErrorInfo> errorInfos) {
        StringBuilder details = new StringBuilder();
        for (OperateErrorInfo errorInfo : errorInfos) {
            // The separator goes only before the second and later messages: messages "a" and "b"
            // give "a;b", and an empty list gives "".
            details.append(details.length() == 0 ? "" : ";").append(errorInfo.getMessage());
        }
        return details.toString();
    }
}
