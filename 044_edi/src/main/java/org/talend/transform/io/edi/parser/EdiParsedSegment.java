/*
 * Builds an in-memory record of one segment from a stream of start, value and end calls. Simple
 * elements and composites are appended to _elements in the order their start calls arrive, and
 * each component is appended to the composite opened most recently. _simpleElement and
 * _compositeElement act as cursors for the element currently open, so value and end calls only
 * make sense after the matching start call; before any start call they fail with a
 * NullPointerException. Every child is created and ended with this segment's own _locator, so
 * child positions come from whatever position that locator reports at the moment of each call.
 */
package org.talend.transform.io.edi.parser;

import java.util.ArrayList;
import java.util.List;

public class EdiParsedSegment extends EdiParsedEntity {
    
    private String _name;
    /**
     * Keeps the locator reference passed in, unlike the superclass, which builds a new
     * EdiLocatorImpl from it; all child start and end locations are derived from this reference.
     */
    private final EdiLocator _locator;
    /**
     * Holds EdiParsedSimpleElement and EdiParsedCompositeElement entries; position i is the i-th
     * element of the segment as read, which is what sequence-id lookups index into.
     */
    private final List<EdiParsedEntity> _elements = new ArrayList<>();
    private EdiParsedSimpleElement _simpleElement;
    private EdiParsedCompositeElement _compositeElement;
    
    public EdiParsedSegment(EdiLocator locator) {
        super(locator);
        _locator = locator;
    }
    
    /**
     * The new element is added to _elements at once, so it is counted even if no value or end call
     * follows.
     */
    public void startSimpleElement() {
        _simpleElement = new EdiParsedSimpleElement(_locator);
        _elements.add(_simpleElement);
    }
    
    public void elementValue(String value) {
        _simpleElement.setValue(value);
    }
    
    public void elementValues(List<String> values) {
        _simpleElement.setValues(values);
    }
    
    public void endSimpleElement() {
        _simpleElement.end(_locator);
    }
    
    public void startComposite() {
        _compositeElement = new EdiParsedCompositeElement(_locator);
        _elements.add(_compositeElement);
    }
    
    /**
     * Reuses the _simpleElement cursor, so componentValue, componentValues and endComponent act on
     * this component until the next startComponent or startSimpleElement.
     */
    public void startComponent() {
        _simpleElement = new EdiParsedSimpleElement(_locator);
        _compositeElement.getComponents().add(_simpleElement);
    }
    
    public void componentValue(String value) {
        _simpleElement.setValue(value);
    }
    
    public void componentValues(List<String> values) {
        _simpleElement.setValues(values);
    }
    
    public void endComponent() {
        _simpleElement.end(_locator);
    }
    
    public void endComposite() {
        _compositeElement.end(_locator);
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public String getName() {
        return _name;
    }

    public List<EdiParsedEntity> getElements() {
        return _elements;
    }

    public int getHlSequenceNumber() {
        return getHlSequenceNumber(0);
    }
    
    public int getHlParentSequenceNumber() {
        return getHlSequenceNumber(1);
    }
    
    /**
     * For an HL segment, parses the element at index as an integer: for HL*3*1, index 0 gives 3
     * and index 1 gives 1. A null, empty or non-numeric value makes Integer.parseInt throw
     * NumberFormatException, which gives -1, as does any non-HL segment.
     */
    private int getHlSequenceNumber(int index) {
        if(isHL()) {
            EdiParsedSimpleElement hl01 = (EdiParsedSimpleElement) _elements.get(index);
            try {
                return Integer.parseInt(hl01.getValue());            
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
    
    public boolean isHL() {
        return "HL".equals(_name);
    }
    
    public EdiLocator getLocator() {
        return _locator;
    }
    
    public static class EdiParsedSimpleElement extends EdiParsedEntity {
        
        public EdiParsedSimpleElement(EdiLocator locator) {
            super(locator);
        }

        private String _value;
        private List<String> _values;
        
        public String getValue() {
            return _value;
        }
        
        public void setValue(String value) {
            _value = value;
        }
        
        public List<String> getValues() {
            return _values;
        }
        
        public void setValues(List<String> values) {
            _values = values;
        }
        
        /**
         * True once setValues has stored a non-null list, whether or not a single value was also
         * set.
         */
        public boolean isRepeating() {
            if(_values != null) {
                return true;
            }
            return false;
        }
        
        /**
         * Empty only when there is no repeated list and the single value is null or "".
         */
        public boolean isEmpty() {
            if(_values == null && (_value == null || _value.isEmpty())) {
                return true;
            }
            return false;
        }
        
        /**
         * Prefers the single value; with neither set it prints "".
         */
        public String toString() {
            if (_value == null) {
                return _values == null ? "" : _values.toString();
            }
            return _value;
        }
    }
    
    public static class EdiParsedCompositeElement extends EdiParsedEntity {
        
        public EdiParsedCompositeElement(EdiLocator locator) {
            super(locator);
        }

        private List<EdiParsedSimpleElement> _components = new ArrayList<>();
        
        public List<EdiParsedSimpleElement> getComponents() {
            return _components;
        }
        
        /**
         * Components "A", "" and "B" print as "[A,,B]".
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            boolean next = false;
            for (EdiParsedSimpleElement parsedElement: _components) {
                if (next) {
                    sb.append(",");
                } else {
                    next = true;
                }
                sb.append(parsedElement.toString());
            }
            sb.append("]");
            return sb.toString();
        }
    }
 
    /**
     * A segment NM1 with simple value 85 and a composite of X and Y prints as "NM1[85,[X,Y]]"; an
     * unset name prints as "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_name);
        sb.append("[");
        boolean next = false;
        for (EdiParsedEntity parsedElement: getElements()) {
            if (next) {
                sb.append(",");
            } else {
                next = true;
            }
            sb.append(parsedElement.toString());
        }
        sb.append("]");
        return sb.toString();
    }
}
