/*
 * Callback interface that receives a task's success flag, a message string and an untyped result
 * object.
 */
package imagechooser.listener;

public interface OnTaskResultListener {
    public void onResult(boolean isSuccess, String message, Object obj);
}
