# Bars of one instrument from the Vhayu history server; ReutersTranslator fills the $ names.
set symbol $Symbol
set market $MarketID
set record $FrDef
set from $StartTime
set to $EndTime
set maxbars $MaxBar
