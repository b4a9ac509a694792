package org.fenmevex.moml.core.framework;

/**
 * The JSONException is thrown by the JSON classes when things are amiss.
 */
public final class JsonException  extends RuntimeException {
    private static final long serialVersionUID = 0;
    /**
     * The cause is stored here because super(message) is used. The message is t.getMessage(),
     * which can be null.
     */
    private Throwable cause;

    /**
     * Constructs a JSONException with an explanatory message.
     * 
     * @param message
     *            Detail about the reason for the exception.
     */
    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable t) {
        super(t.getMessage());
        this.cause = t;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
