package core.exception;

import util.Preconditions;

/**
 * {@link MessageException} is an exception with users can define their custom exception message.
 *
 */
public class MessageException extends Exception {

    /**
     * {@link MessageException#MessageException} constructor is a non-public and it sound be never used.
     * @Deprecated Mark for no usage
     */
    @Deprecated
    protected MessageException() {}

    /**
     * {@link MessageException#MessageException} constructor used for setup exception internal state.
     */
    public MessageException(String detailMessage) {
        // The message goes through Preconditions.h before reaching Exception, so it is checked
        // against the rule quoted in the second argument first.
        super(
                Preconditions.h(
                        detailMessage,
                        "Detail message must not be empty"
                )
        );
    }
}
