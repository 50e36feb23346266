/*
 * Extends the numeric field so getNumber can expand trading shortcuts before parsing. With a
 * transformer present, text whose lowercased first character is its price, bid or ask character
 * becomes that value, and only if the transformer enables that shortcut. The value can be moved by
 * a whole number of ticks after '+' or '-'. Otherwise, if enabled, 'k' and 'm' multiply by a
 * thousand and a million. The rewritten text goes back into the field and is then parsed by the
 * shared formatter, which must consume all of it.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.NumberTransformerI;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class NumberFieldSpecialized extends NumberField {
    private NumberTransformerI numberTransformer;

    private boolean priceShortcutOn;

    private boolean bidShortcutOn;

    private boolean askShortcutOn;

    public NumberFieldSpecialized(NumberFormat formatter, int size,
                                  Number n, String chars,
                                  NumberTransformerI numberTransformer) {
        super(formatter, size, n, chars);
        this.formatter = formatter;
        this.numberTransformer = numberTransformer;
        // Shortcut abilitati solo a mano!!!
        priceShortcutOn = false;
        bidShortcutOn = false;
        askShortcutOn = false;
    }

    /**
     * Ovverride del metodo getNumber in modo da gestire caratteri particolari come il tick. NB] Qualunque dato inserito
     * in modo non corretto o poco comprensibile sarà scartato.
     */
    public Number getNumber() {
        Number number = null;
        try {
            // Goes through NumberField.getText, so every '*' is already expanded to "000" here and
            // in the parse below.
            String text = getText();

            if (numberTransformer != null) {
                boolean sum = false;
                boolean diff = false;
                String firstAddend = "";
                String secondAddend = "";

                // cercare se ha un addendo
                if (text.length() > 2)
                    for (int i = 0; i < text.length(); i++) {
                        // Splits only text longer than two characters, at its first '+' or '-',
                        // and the part after it is the tick count; a leading '-' on a plain number
                        // also sets diff, which only the shortcut branches read.
                        if (text.charAt(i) == '+') {
                            secondAddend = text.substring(0, i).trim();
                            firstAddend = text.substring(i + 1).trim();

                            sum = true;
                            break;
                        } else if (text.charAt(i) == '-') {
                            secondAddend = text.substring(0, i).trim();
                            firstAddend = text.substring(i + 1).trim();
                            diff = true;
                            break;
                        }
                    }

                //	rendo il char del prezzo insensibile al case
                if (Character.toLowerCase(text.charAt(0)) == this.numberTransformer.getCharOfPrice() && this.numberTransformer.isPriceShortcutOn()) {
                    // Price is tested before bid and ask, and each needs the transformer's own
                    // switch on; empty text makes charAt(0) throw, which the outer catch turns
                    // into a null result.
                    if (sum) {
                        // Example: price 10.00, tick 0.05 and no decoder give 10.15 for "+3" after
                        // the price character, 9.90 for "-2", and 10.00 for the character alone.
                        Number res = this.sumTick((BigDecimal)this.numberTransformer.getTick(),
                                Integer.valueOf(firstAddend).intValue(),
                                this.numberTransformer.getPrice(),
                                this.numberTransformer.getDynamicTickDecoder());
                        text = this.formatter.format(res);
                    } else if (diff) {
                        // A tick count that is not a whole number makes Integer parsing throw, and
                        // getNumber returns null.
                        Integer i = new Integer(firstAddend);
                        Number res = this.sumTick((BigDecimal)this.numberTransformer.getTick(), i.intValue() * -1,
                                this.numberTransformer.getPrice(),
                                this.numberTransformer.getDynamicTickDecoder());
                        text = this.formatter.format(res);
                    } else {
                        text = this.formatter.format(this.numberTransformer.getPrice());
                    }
                } else if (Character.toLowerCase(text.charAt(0)) == this.numberTransformer.getCharOfBid() && this.numberTransformer.isBidShortcutOn()) {
                    // Same handling for the bid character, reached only when the price shortcut
                    // did not match.
                    if (sum) {
                        Number res = this.sumTick((BigDecimal)this.numberTransformer.getTick(),
                                Integer.valueOf(firstAddend).intValue(),
                                this.numberTransformer.getBid(),
                                this.numberTransformer.getDynamicTickDecoder());
                        text = this.formatter.format(res);
                    } else if (diff) {
                        Integer i = new Integer(firstAddend);
                        Number res = this.sumTick((BigDecimal)this.numberTransformer.getTick(), i.intValue() * -1,
                                this.numberTransformer.getBid(),
                                this.numberTransformer.getDynamicTickDecoder());
                        text = this.formatter.format(res);
                    } else {
                        text = this.formatter.format(this.numberTransformer.getBid());
                    }
                } else if (Character.toLowerCase(text.charAt(0)) == this.numberTransformer.getCharOfAsk() && this.numberTransformer.isAskShortcutOn()) {
                    if (sum) {
                        Number res = this.sumTick((BigDecimal)this.numberTransformer.getTick(),
                                Integer.valueOf(firstAddend).intValue(),
                                this.numberTransformer.getAsk(),
                                this.numberTransformer.getDynamicTickDecoder());
                        text = this.formatter.format(res);
                    } else if (diff) {
                        Integer i = new Integer(firstAddend);
                        Number res = this.sumTick((BigDecimal)this.numberTransformer.getTick(), i.intValue() * -1,
                                this.numberTransformer.getAsk(),
                                this.numberTransformer.getDynamicTickDecoder());
                        text = this.formatter.format(res);
                    } else {
                        text = this.formatter.format(this.numberTransformer.getAsk());
                    }
                } else if (this.numberTransformer.isKMShortcutOn()) {
                    // moltiplica per 1000 con 'k' e per 1000000 con 'm'
                    for (int i = 0; i < text.length(); i++) {
                        // Example: "12k" parses 12 and becomes 12000 in formatter style; "k" alone
                        // has no prefix to parse, so the fallback writes "000" and the
                        // leading-zero rule turns it into "1000".
                        if (Character.toLowerCase(text.charAt(i)) == 'k') {
                            // y counts the spaces just before 'k', so "12 k" scales like "12k" and
                            // the spaces are dropped.
                            int y;
                            for (y = 0; i > 0 && text.charAt(i - y - 1) == ' '; y++)
                                ;
                            String scaled = scaleByMultiplier(text.substring(0, i - y), 3);
                            if (scaled != null) {
                                text = scaled + text.substring(i + 1);
                                // Moves the scan past the rewritten prefix, since continue still
                                // applies the loop increment.
                                i = scaled.length() - 1;
                                continue;
                            }
                            // When the prefix does not parse, the letter is replaced textually by
                            // zeros after the prefix as typed, and i skips the inserted zeros.
                            text = text.substring(0, i - y) + "000" + text.substring(i + 1);
                            i += 2;
                            if (text.startsWith("0")) {
                                text = "1" + text;
                            }
                        } else if (Character.toLowerCase(text.charAt(i)) == 'm') {
                            // Unlike 'k', spaces before 'm' are kept, so "12 m" fails the strict
                            // prefix parse and takes the textual fallback.
                            String scaled = scaleByMultiplier(text.substring(0, i), 6);
                            if (scaled != null) {
                                text = scaled + text.substring(i + 1);
                                i = scaled.length() - 1;
                                continue;
                            }
                            text = text.substring(0, i) + "000000" + text.substring(i + 1);
                            i += 5;
                            if (text.startsWith("0")) {
                                text = "1" + text;
                            }
                        }
                    }
                }
                // The expanded text is written back before parsing, so the field shows it even
                // when the parse below fails.
                this.setText(text);
            }
            ParsePosition parsPos = new ParsePosition(0);
            number = this.formatter.parse(this.getText(), parsPos);
            // Any leftover characters give null, as does any exception above; otherwise the field
            // is reset to the formatter's own rendering.
            if (parsPos.getIndex() != this.getText().length()) {
                number = null;
            } else {
                this.setText(this.formatter.format(number));
            }
        } catch (Exception e) {
        }
        return number;
    }

    /**
     * Somma (o sottrae, se prcTick è negativo) al prezzo il numero di tick indicato,
     * usando il tick dinamico quando è disponibile un decoder.
     */
    private double sumTick(BigDecimal tick, int prcTick, Number price, DynamicTickDecoder dynamicTickDecoder) {
        // Each of |prcTick| steps moves result by one tick: going up, the decoder is asked for the
        // tick at the price one step above; going down, at the current price; a null tick falls
        // back to the fixed one.
        int count = Math.abs(prcTick);
        BigDecimal t = tick;
        BigDecimal result = DynamicTickDecoder.numberToBigDecimal(price);
        for (int i = 0; i < count; i++) {
            if (prcTick>0) {
                if (dynamicTickDecoder != null)
                    t = dynamicTickDecoder.findDinamicTick(result.add(t == null ? tick : t));
                result = result.add((t == null ? tick : t));
            } else {
                if (dynamicTickDecoder != null)
                    t = dynamicTickDecoder.findDinamicTick(result);
                result = result.subtract((t == null ? tick : t));
            }
        }
        return result.doubleValue();
    }

    private String scaleByMultiplier(String prefix, int zeros) {
        // Null for an empty prefix or one the formatter cannot consume entirely; otherwise the
        // value is shifted by zeros decimal places in BigDecimal, e.g. 1.5 with 3 becomes 1500,
        // and formatted back.
        ParsePosition pos = new ParsePosition(0);
        Number n = prefix.length() == 0 ? null : this.formatter.parse(prefix, pos);
        if (n == null || pos.getIndex() != prefix.length())
            return null;
        return this.formatter.format(new BigDecimal(n.toString()).movePointRight(zeros));
    }

    public boolean isAskShortcutOn() {
        return this.askShortcutOn;
    }

    public void setAskShortcutOn(boolean askShortcutOn) {
        this.askShortcutOn = askShortcutOn;
    }

    public boolean isBidShortcutOn() {
        return this.bidShortcutOn;
    }

    public void setBidShortcutOn(boolean bidShortcutOn) {
        this.bidShortcutOn = bidShortcutOn;
    }

    public boolean isPriceShortcutOn() {
        return this.priceShortcutOn;
    }

    public void setPriceShortcutOn(boolean priceShortcutOn) {
        this.priceShortcutOn = priceShortcutOn;
    }

}
