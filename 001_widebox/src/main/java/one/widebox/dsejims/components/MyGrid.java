package one.widebox.dsejims.components;

import org.apache.tapestry5.corelib.components.Grid;

// The app's grid: Tapestry's Grid, whose template it inherits (it has none of its own)
public class MyGrid extends Grid {
}
