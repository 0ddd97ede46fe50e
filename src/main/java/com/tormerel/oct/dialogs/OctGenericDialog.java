/*
 * Base for the application's modal dialogs: it sizes and centers a dialog over its parent, lays
 * out rows in Box or GridBag containers, moves items between lists backed by DefaultListModel, and
 * handles OK, Cancel and an optional Abort button. Each button, check box and radio button made by
 * the helpers registers this dialog as its ActionListener, and lists made by addList register it
 * as selection listener. Subclasses therefore override actionPerformed or valueChanged and pass
 * events on to the base handler. After a modal setVisible(true) returns, okPressed tells the
 * caller whether OK closed the dialog.
 */
package com.tormerel.oct.dialogs;

import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OctGenericDialog extends JDialog
        implements ActionListener, ListSelectionListener {

    /**
     * Modal, so setVisible(true) blocks the caller until okHit or Cancel hides the dialog. With a
     * null parent no bounds are set.
     */
    public OctGenericDialog(OctMdiFrame _parent, String _title, int _width, int _height) {
        super(_parent, _title, true);
        octMdiFrame = _parent;
        if (_parent != null) {
            centerDialog(_parent.getBounds(), _width, _height);
        }
    }

    public OctGenericDialog(OctMdiFrame _parent, String _title, int _width, int _height, boolean _modal) {
        super(_parent, _title, _modal);
        octMdiFrame = _parent;
        if (_parent != null) {
            centerDialog(_parent.getBounds(), _width, _height);
        }
    }

    /**
     * octMdiFrame stays null with this constructor, and reportException relies on it being set.
     */
    public OctGenericDialog(JDialog _parent, String _title, int _width, int _height) {
        super(_parent, _title, true);
        if (_parent != null) {
            centerDialog(_parent.getBounds(), _width, _height);
        }
    }

    public void reportException(Exception _e) {
        octMdiFrame.reportException(_e);
    }

    public void centerDialog(Rectangle _parentBounds, int _width, int _height) {
        // Example: a parent at (100, 50) sized 1000 by 800 and a 450 by 525 dialog give x = 100 +
        // 500 - 225 = 375 and y = 50 + 400 - 262 = 188, since _width/2 and _height/2 use integer
        // division. Positions are not clamped, so a dialog larger than its parent can start left
        // of or above it.
        int x = (int) (_parentBounds.getX() + _parentBounds.getWidth() / 2 - _width / 2);
        int y = (int) (_parentBounds.getY() + _parentBounds.getHeight() / 2 - _height / 2);
        setBounds(new Rectangle(x, y, _width, _height));
    }

    public void createOKCancelButtons() {
        createOKCancelAbortButtons(false);
    }

    public void createOKCancelAbortButtons() {
        createOKCancelAbortButtons(true);
    }

    /**
     * Each call adds a new button panel to the South of the content pane, so callers that rebuild
     * the dialog clear the pane first. abortButton is reset to null when Abort is left out, and
     * actionPerformed checks for that.
     */
    public void createOKCancelAbortButtons(boolean includeAbort) {
        Container contentPane = getContentPane();
        JPanel okCancelPanel = new JPanel();
        okButton = addButton(okCancelPanel, "OK");
        lineSpace(okCancelPanel, largeLineSpace);
        cancelButton = addButton(okCancelPanel, "Cancel");
        if (includeAbort) {
            lineSpace(okCancelPanel, largeLineSpace);
            abortButton = addButton(okCancelPanel, "Abort and Quit");
        } else {
            abortButton = null;
        }
        contentPane.add(okCancelPanel, "South");
    }

    public void lineSpace(Container _container, int _height) {
        // Adds a fixed-height strut of zero width; in vertical boxes it separates rows by _height
        // pixels.
        _container.add(Box.createRigidArea(new Dimension(0, _height)));
    }

    public void addIndentedElement(Container _container,
            Component _component, int _leftIndent, int _rightIndent) {
        // Fixed struts on both sides pin the component between a left and a right margin inside
        // its own row.
        Box rowBox = Box.createHorizontalBox();
        rowBox.setAlignmentX(LEFT_ALIGNMENT);
        rowBox.add(Box.createRigidArea(new Dimension(_leftIndent, 0)));
        rowBox.add(_component);
        rowBox.add(Box.createRigidArea(new Dimension(_rightIndent, 0)));
        _container.add(rowBox);
    }

    public JButton addButton(Container _container, String _name) {
        JButton button = new JButton(_name);
        button.addActionListener(this);
        _container.add(button);
        return button;
    }

    public JButton addButton(Container _container, String _name,
            GridBagConstraints _constraints,
            int _gridx, int _gridy, int _leftInset, int _rightInset,
            int _topInset, int _bottomInset) {
        JButton button = new JButton(_name);
        button.addActionListener(this);
        addComponent(_container, button, _constraints, _gridx, _gridy, _leftInset,
                _rightInset, _topInset, _bottomInset);
        return button;
    }

    public Component addComponent(Container _container, Component _component,
            GridBagConstraints _constraints,
            int _gridx, int _gridy, int _leftInset, int _rightInset,
            int _topInset, int _bottomInset) {
        // The one constraints object is changed on every call. Reusing it across rows works
        // because GridBagLayout keeps its own copy when a component is added, and the fill and
        // weights set by createGridBagConstraints carry over.
        _constraints.gridx = _gridx;
        _constraints.gridy = _gridy;
        _constraints.insets.left = _leftInset;
        _constraints.insets.right = _rightInset;
        _constraints.insets.top = _topInset;
        _constraints.insets.bottom = _bottomInset;
        _container.add(_component, _constraints);
        return _component;
    }

    JButton addAlignedButton(Container _container, String _name, float _xAlignment) {
        JButton button = addButton(_container, _name);
        button.setAlignmentX(_xAlignment);
        return button;
    }

    JRadioButton addRadioButton(Container _container, ButtonGroup _group, String _name, boolean _selected) {
        JRadioButton button = new JRadioButton(_name, _selected);
        button.addActionListener(this);
        if (_group != null) {
            _group.add(button);
        }
        if (_container != null) {
            _container.add(button);
        }
        return button;
    }

    public JCheckBox addCheckBox(Container _container, String _name, boolean _selected) {
        JCheckBox button = new JCheckBox(_name, _selected);
        button.addActionListener(this);
        _container.add(button);
        return button;
    }

    JList addList(Container _container, Vector _objList, String _title) {
        // Items are copied into a DefaultListModel. The move and reset helpers below cast the
        // model to that type, so they suit lists built here.
        DefaultListModel model = new DefaultListModel();
        int objCount = _objList.size();
        for (int i = 0; i < objCount; i++) {
            model.addElement(_objList.elementAt(i));
        }
        JList list = new JList(model);
        list.addListSelectionListener(this);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(250, 50));
        if (_title == null) {
            _container.add(scrollPane);
        } else {
            Box boxV = Box.createVerticalBox();
            _container.add(boxV);
            boxV.setBorder(BorderFactory.createTitledBorder(_title));
            boxV.add(scrollPane);
        }
        return list;
    }

    public void moveSelectedObjects(JList _sourceList, JList _sinkList) {
        int firstSelectedIndex = _sourceList.getSelectedIndex();
        Object objects[] = _sourceList.getSelectedValues();
        moveObjects(_sourceList, _sinkList, objects);
        // Reselecting the old index only after a single item moves puts the selection on the item
        // that slid into its place, so repeated moves can walk through the list.
        if (firstSelectedIndex >= 0 && _sourceList.getModel().getSize() > 0 && objects.length == 1) {
            _sourceList.setSelectedIndex(firstSelectedIndex);
        }
    }

    public void moveAllObjects(JList _sourceList, JList _sinkList) {
        DefaultListModel source = (DefaultListModel) _sourceList.getModel();
        moveObjects(_sourceList, _sinkList, source.toArray());
    }

    public void moveObjects(JList _sourceList, JList _sinkList, Object[] _objects) {
        int objectCount = _objects.length;
        DefaultListModel source = (DefaultListModel) _sourceList.getModel();
        DefaultListModel sink = (DefaultListModel) _sinkList.getModel();
        for (int i = 0; i < objectCount; i++) {
            Object object = _objects[i];
            // removeElement drops only the first equal element, and each object is appended to the
            // end of the sink list.
            source.removeElement(object);
            sink.addElement(object);
        }
    }

    public void moveListElement(JList _list, boolean _up) {
        DefaultListModel model = (DefaultListModel) _list.getModel();
        int selectedIndex = _list.getSelectedIndex();
        int count = model.getSize();
        if (selectedIndex < 0 || selectedIndex >= count) {
            return;
        }
        int newIndex;
        // Moves wrap around: with 4 items, raising index 0 sends it to index 3, and lowering index
        // 3 sends it to index 0.
        if (_up) {
            newIndex = selectedIndex - 1;
            if (newIndex < 0) {
                newIndex = count - 1;
            }
        } else {
            newIndex = selectedIndex + 1;
            if (newIndex >= count) {
                newIndex = 0;
            }
        }
        // Removing before inserting keeps newIndex valid: it is at most count - 1, and the model
        // holds count - 1 items after the removal.
        Object element = model.getElementAt(selectedIndex);
        model.removeElementAt(selectedIndex);
        model.insertElementAt(element, newIndex);
        _list.setSelectedIndex(newIndex);
    }

    public void raiseListElement(JList _list) {
        moveListElement(_list, true);
    }

    public void lowerListElement(JList _list) {
        moveListElement(_list, false);
    }

    public void resetObjects(JList _list, Object[] _objects) {
        DefaultListModel model = (DefaultListModel) _list.getModel();
        model.removeAllElements();
        int objectCount = _objects.length;
        for (int i = 0; i < objectCount; i++) {
            model.addElement(_objects[i]);
        }
    }

    GridBagConstraints createGridBagConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        // Components stretch horizontally to fill their cells, and equal weights share extra space
        // evenly among cells.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 0;
        constraints.insets.right = 0;
        constraints.insets.top = 0;
        constraints.insets.bottom = 0;
        constraints.weightx = 100;
        constraints.weighty = 100;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        return (constraints);
    }

    /**
     * Sources other than the three buttons, such as check boxes and radio buttons, fall through
     * with no effect. Abort ends the whole program with exit status -1.
     */
    public void actionPerformed(ActionEvent _evt) {
        Object source = _evt.getSource();
        if (source == okButton) {
            okHit();
        } else if (source == cancelButton) {
            okPressedFlag = false;
            setVisible(false);
        } else if (abortButton != null && source == abortButton) {
            System.err.println("execution aborted by user!");
            System.exit(-1);
        }
    }

    /**
     * Subclasses that check input first, as the algorithm dialog does, reach this only after their
     * checks pass.
     */
    public void okHit() {
        okPressedFlag = true;
        setVisible(false);
    }

    /**
     * Selection changes from lists made by addList arrive here and are ignored unless a subclass
     * overrides this method.
     */
    public void valueChanged(ListSelectionEvent _evt) {
    }

    /**
     * Read this after the modal dialog closes; Cancel clears the flag and OK sets it.
     */
    public boolean okPressed() {
        return (okPressedFlag);
    }

    protected boolean okPressedFlag = false;
    OctMdiFrame octMdiFrame;
    protected final int largeLineSpace = 25;
    protected final int smallLineSpace = 5;
    protected final int leftIndent = 50;
    protected final int rightIndent = 50;
    /**
     * These stay null until createOKCancelButtons or createOKCancelAbortButtons runs, so until
     * then no event matches them in actionPerformed.
     */
    JButton okButton, cancelButton, abortButton;
}
