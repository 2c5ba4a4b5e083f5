package itm.nr.ui;

//========================================
// class Link
//
// A link to something outside the program.
//========================================
class Link {
}
