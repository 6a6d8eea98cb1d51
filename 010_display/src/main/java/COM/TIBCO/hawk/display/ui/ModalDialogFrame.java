/*
 * Frame whose setVisible ignores its argument and always hides itself.
 */
package COM.TIBCO.hawk.display.ui;

class ModalDialogFrame extends TopLevelFrame {

    public void setVisible(boolean aFlag) {
        super.setVisible(false);
    }
}
