/*
 * Immutable wrapper around a non-null string that answers whether it appears in a comma-separated
 * list; equality, hash and toString all follow the wrapped string.
 */
package tokens;

import java.util.regex.Pattern;

public class TokenList implements TokenSet {
    private static final Pattern SPACE = Pattern.compile(" ");

    private static final Pattern COMMA = Pattern.compile(",");

    private final String value;

    public TokenList(String value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        this.value = value;
    }

    @Override
    public TokenSet copy() {
        return new TokenList(getValue());
    }

    @Override
    public boolean containsToken(String tokenListName) {
        // An empty value matches any list.
        if ("".equals(value)) {
            return true;
        }

        // Every space is stripped before splitting, so for value "b" the list "a, b ,c" becomes
        // "a,b,c" and matches; spaces inside a token vanish too.
        String strippedTokenListName = SPACE.matcher(tokenListName).replaceAll("");

        for (String element : COMMA.split(strippedTokenListName)) {
            if (value.equals(element)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Comparing classes means a subclass instance never equals a TokenList holding the same
        // value.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TokenList tokenList = (TokenList) o;

        return value.equals(tokenList.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
