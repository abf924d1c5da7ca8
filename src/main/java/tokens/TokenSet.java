/*
 * Contract for a copyable string value that answers token membership.
 */
package tokens;

public interface TokenSet {
    TokenSet copy();

    boolean containsToken(String token);

    String getValue();

    @Override
    String toString();
}
