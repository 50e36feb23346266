/*
 * Lucene tokenizer whose tokens are runs of non-whitespace characters; pipes and punctuation stay
 * inside tokens.
 */
package it.milevo.app.redux.util;

import java.io.Reader;

import org.apache.lucene.analysis.CharTokenizer;

public class PipeTokenizer extends CharTokenizer {

    public PipeTokenizer(Reader in) {
        super(in);
    }

    protected boolean isTokenChar(char c) {
        return !Character.isWhitespace(c);
    }
}
