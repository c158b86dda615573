/*
 * Two unrelated diagnostic helpers. One finds the name of the process behind the current binder
 * call by matching its pid against the running app processes. The other formats a slice of the
 * current thread's stack into a single space-separated string.
 */
package device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;

import java.util.List;

public final class ProcessUtils {

    public static String getProcessName(Context context) {
        // Outside an incoming binder transaction this returns this process's own pid, so the
        // lookup then finds the current process.
        int callingPid = Binder.getCallingPid();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pid == callingPid) {
                    return runningAppProcessInfo.processName;
                }
            }
        }
        // Null when the process list is null or no entry has the matching pid.
        return null;
    }

    public static String getCallerTrace(int skipFrames, int maxDepth) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuffer stringBuffer = new StringBuffer();
        // Emits maxDepth entries, reading stack indexes skipFrames + 4 onward; with skipFrames 3 and
        // maxDepth 2 it reads indexes 7 and 8.
        int end = maxDepth + skipFrames;
        for (int frame = skipFrames; frame < end; frame++) {
            int index = frame + 4;
            // Frames past the stack's end still yield a placeholder, so a positive maxDepth always
            // produces maxDepth entries.
            if (index >= stackTrace.length) {
                stringBuffer.append("<bottom of call stack>");
            } else {
                StackTraceElement stackTraceElement = stackTrace[index];
                String className = stackTraceElement.getClassName();
                String methodName = stackTraceElement.getMethodName();
                int lineNumber = stackTraceElement.getLineNumber();
                // The capacity is only a sizing hint; the builder grows if the line number needs
                // more room.
                StringBuilder sb = new StringBuilder(className.length() + 13 + methodName.length());
                sb.append(className);
                sb.append(".");
                sb.append(methodName);
                sb.append(":");
                sb.append(lineNumber);
                stringBuffer.append(sb.toString());
            }
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }
}
