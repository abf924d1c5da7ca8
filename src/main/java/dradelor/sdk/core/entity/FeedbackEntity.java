/*
 * Gson-mapped reply to a feedback submission, carrying the new feedback's id.
 */
package dradelor.sdk.core.entity;

public class FeedbackEntity {

    public int code;
    public FeedbackResult data;
    public String message;


    public static final class FeedbackResult {

        public String feedbackId;
    }


}
