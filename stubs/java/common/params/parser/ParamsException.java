package common.params.parser;

/**
 * Stand-in for the params parser's failure (outside code that no registry serves): unchecked.
 */
public class ParamsException extends RuntimeException {
    ParamsException(Throwable cause) {
        super(cause);
    }
}
