# Quotes of one forex cross from the Vhayu history server; ReutersForexTranslator fills the $ names.
set symbol $Symbol
set record $FrDef
set from $StartTime
set to $EndTime
set maxbars $MaxBar
set askbid $AskBid
