/*
 * Lists the app's statistics events, each pairing a numeric id with a readable description. Ids in
 * the 1000 range cover screens, menus, toolbar actions, billing and rating. Ids in the 2000 range
 * cover errors. Each constant passes its pair to the private constructor, and callers read them
 * back through the two getters.
 */
package com.privevel.camscanner.documentscanner.appstat.enums;

public enum Stat_Events {
   /**
    * Declaration order sets ordinal(), which is not the id. For example, CREATE_NEW_USER has
    * ordinal 0 and id 1000, while ERROR_OPENING_DOCUMENT has ordinal 31 but id 2001. Anything that
    * stores or sends an event should use getId() so that reordering constants changes nothing.
    */
   CREATE_NEW_USER                      (1000, "Create new user")
  ,START_VPN_BUTTON                     (1001, "Start vpn connection")
  ,START_VPN_MENU_MAIN_SCREEN           (1002, "Start vpn connection for sharing from main screen")
  ,START_VPN_MENU_VIEW_PDF_SCREEN       (1003, "Start vpn connection for sharing from pdf view screen")
  ,START_VPN_PDF_SCREEN                 (1004, "Start vpn connection from pdf view screen")
  ,AGREE_FOR_PEER                       (1005, "User agree for peer option")
  ,DISAGREE_FOR_PEER                    (1006, "User disagree for peer option")
  ,START_MAIN_ACTIVITY                  (1007, "Start app from main screen")
  ,START_PDF_VIEW_ACTIVITY              (1008, "Start app from pdf viewer")
  ,START_SETTINGS_ACTIVITY              (1009, "Start settings activity")
  ,START_RATE_US                        (1010, "Start rate us dialog")
  ,RATE_US_OK                           (1011, "Rate us dialog ok")
  ,RATE_US_CLOSE                        (1012, "Rate us dialog close")
  ,START_BILLING                        (1013, "Start billing")
  ,BILLING_ERROR                        (1014, "Billing error")
  ,CANCEL_BILLING                       (1015, "User cancel billing")
  ,MENU_RATE_US                         (1016, "Menu rate us")
  ,MENU_GO_PREMIUM                      (1017, "Menu go premium")
  ,MENU_PRINT                           (1018, "Menu print")
  ,MENU_SHARE                           (1019, "Menu share")
  ,MENU_REMOVE_FROM_LIST                (1020, "Menu remove from list")
  ,MENU_DOCUMENT_INFORMATION            (1021, "Menu document information")
  ,MENU_BOOKMARKS                       (1022, "Menu bookmarks")
  ,MENU_DARK_THEME                      (1023, "Menu dark theme")
  ,TOOLBAR_RATE_US                      (1024, "Tool bar rate us")
  ,TOOLBAR_START_VPN_CONNECTION         (1025, "Toolbar start VPN connection")
  ,TOOLBAR_SETTINGS                     (1026, "Toolbar settings")
  ,TOOLBAR_SEARCH                       (1027, "Toolbar search in document")
  ,TOOLBAR_NAVIGATE_PAGE                (1028, "Toolbar navigate to page number")
  ,CREATE_ACCOUNT                       (1029, "User create account")
  ,PACKAGE_REPLACE                      (1030, "Package replace")

  ,ERROR_OPENING_DOCUMENT               (2001, "Error opening document")
  ,ERROR_POPUP                          (2002, "Error opening popup dialog")
  ,ERROR_INIT                           (2003, "Error init popup dialog")
  ,ERROR_FORCE_POPUP                    (2004, "Error force init popup dialog")
  ,PACKAGE_REPLACE_ERROR                (2005, "Package replace error")
  ;


// ------------------------------------------------
// - Attributes
// ------------------------------------------------

  private int    id;           // Event identifier
  /**
   * Both fields are set once per constant at class initialisation and are never written again,
   * because no setter exists.
   */
  private String description;  // Event description

// ------------------------------------------------
// - Constructor
// ------------------------------------------------

  private Stat_Events(int id, String description) {
    // The constructor does not check that ids are unique. Every id shown is distinct, so a new
    // constant must pick an unused number inside its range.
    this.id          = id;
    this.description = description;
  }

// ------------------------------------------------
// - Getters
// ------------------------------------------------

  public int    getId()          { return id;          }
  /**
   * Returns the English text given to the constant. Only getId() identifies the event.
   */
  public String getDescription() { return description; }

}
