package com.ixtavio.mobad.tt;

/**
 * Turns the network's interaction type (2 browser, 3 landing page, 4 app download, 5 phone call)
 * into the report's click fields: target "1" web page, "2" app, "3" phone, "0" other; action "2"
 * download, otherwise "1" open.
 */
final class InteractionTypes {
    private InteractionTypes() {
    }

    /**
     * Browser and landing page both open a web page; unknown codes, 0 included, map to "0".
     */
    static String toTargetType(int interactionType) {
        switch (interactionType) {
            case 2:
            case 3:
                return "1";
            case 4:
                return "2";
            case 5:
                return "3";
            default:
                return "0";
        }
    }

    /**
     * Only a download uses action "2"; a phone call counts as open.
     */
    static String toActionType(int interactionType) {
        return interactionType == 4 ? "2" : "1";
    }
}
