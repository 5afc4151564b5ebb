// Stand-in for the host platform: the user answered a confirm ("Yes" or "No").
package kd.bos.form.events;

public class MessageBoxClosedEvent {
    private final String callBackId;
    private final String resultValue;

    public MessageBoxClosedEvent(String callBackId, String resultValue) {
        this.callBackId = callBackId;
        this.resultValue = resultValue;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getResultValue() {
        return resultValue;
    }

    public kd.bos.form.MessageBoxResult getResult() {
        return kd.bos.form.MessageBoxResult.valueOf(resultValue);
    }
}
