package it.milevo.db;

/**
 * Metadata di un parametro di procedura, con la sua direzione
 * (input, output o input/output).
 */
public class ParameterMetadata
    extends Metadata
    implements ParameterMetadataI
{
    /**
     * The flags come from the JDBC COLUMN_TYPE: IN sets only isInput, OUT sets only isOutput, and
     * IN OUT sets both.
     */
    protected boolean isInput;

    protected boolean isOutput;

    /**
     * Constructor.
     */
    public ParameterMetadata(
        String name,
        short dataType,
        String typeName,
        int precision,
        int length,
        short scale,
        short radix,
        boolean isNullable,
        String remarks,
        boolean isInput,
        boolean isOutput
    )
    {
        super(name, dataType, typeName, precision, length, scale, radix, isNullable, remarks);
        setInput(isInput);
        setOutput(isOutput);
    }

    /**
     * Fornisce se il parametro è di input.
     * @return se il parametro è di input.
     */
    public boolean isInput()
    {
        return isInput;
    }

    /**
     * Fornisce se il parametro è di output.
     * @return se il parametro è di output.
     */
    public boolean isOutput()
    {
        return isOutput;
    }

    /**
     * Indica se il parametro è di input.
     * @param isInput true se il parametro è di input.
     */
    public void setInput(boolean isInput)
    {
        this.isInput = isInput;
    }

    /**
     * Indica se il parametro è di output.
     * @param isOutput true se il parametro è di output.
     */
    public void setOutput(boolean isOutput)
    {
        this.isOutput = isOutput;
    }

    /**
     * Indica se il parametro è sia di input che di output.
     * @return true se il parametro è sia di input che di output.
     */
    public boolean isInputOutput()
    {
        // True only when both flags are set. Such a parameter is listed among inputs, among
        // outputs and among input/outputs.
        return isInput() && isOutput();
    }

    /**
     * Appends the direction lines to the base output, using the same 20-column label format.
     */
    public String toString()
    {
        return
            super.toString()
            + toStringFormat.sprintf(new Object[]{"isInput", String.valueOf(isInput)})
            + toStringFormat.sprintf(new Object[]{"isOutput", String.valueOf(isOutput)});

    }

}
