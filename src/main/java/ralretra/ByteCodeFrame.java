/*
 * A read-only text viewer: the constructor puts a non-editable monospaced text area inside a
 * scroll pane, and the one-argument form fills the area with the given string.
 */
package ralretra;

public class ByteCodeFrame extends javax.swing.JFrame {

    public ByteCodeFrame() {
        initComponents();
    }
    /**
     * The string is shown unchanged; no parsing or formatting is done here.
     */
    public ByteCodeFrame(String jsonString) {
        initComponents();
        byteCode_textArea.setText(jsonString);
    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        byteCode_textArea = new javax.swing.JTextArea();

        // Disposing instead of exiting lets this viewer close without ending the whole
        // application.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Byte code Viewer");
        // pack() below sizes the frame from this preferred size, since it replaces the size the
        // layout would compute.
        setPreferredSize(new java.awt.Dimension(1900, 729));

        byteCode_textArea.setEditable(false);
        byteCode_textArea.setColumns(20);
        byteCode_textArea.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 13)); // NOI18N
        byteCode_textArea.setRows(5);
        jScrollPane1.setViewportView(byteCode_textArea);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // GroupLayout needs both a horizontal and a vertical group; each one lets the scroll pane
        // grow without limit to fill the frame.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 696, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 729, Short.MAX_VALUE)
        );

        pack();
    }


    private javax.swing.JTextArea byteCode_textArea;
    private javax.swing.JScrollPane jScrollPane1;
}
