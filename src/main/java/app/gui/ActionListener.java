package app.gui;

/**
 * Listener with three callbacks: confirm, cancel and close.
 */
public interface ActionListener {

    /**
     * Each callback fires independently; nothing here orders or combines them.
     */
    void onConfirm();

    void onCancel();

    void onClose();
}
