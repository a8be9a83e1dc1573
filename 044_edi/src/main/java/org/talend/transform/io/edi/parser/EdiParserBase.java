/*
 * Turns lexer callbacks into structured events for an EdiEventHandler by matching each parsed
 * segment against a loop model. parse sets up a fresh EdiParserContext, char stream and handlers,
 * then hands control to the lexer, whose callbacks fill an EdiParsedSegment; endSegment then
 * matches that segment and emits its events. The class is itself the locator: setLocation and
 * shiftLocation move its offset, line and column so that each event is emitted at the position of
 * the item it describes. startedLoop and endedLoop pass loop changes straight to the handler, and
 * sequenceIdToIndex is left to subclasses.
 */
package org.talend.transform.io.edi.parser;

import java.io.Reader;
import java.util.List;

import org.talend.transform.io.edi.model.EdiCompositeElement;
import org.talend.transform.io.edi.model.EdiElement;
import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiModel;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSimpleElement;

public abstract class EdiParserBase  extends EdiLocatorImpl implements EdiParser {
   
    /**
     * Root loop model; each parse starts a new context from it.
     */
    private final EdiLoop _mainLoop;  
    private EdiCharStream _charStream;
    private final EdiLexer _lexer;
    private EdiParserContext _context;
    private EdiEventHandler _eventHandler;
    private EdiErrorHandler _errorHandler;
    /**
     * Replaced at each startSegment; the element and component callbacks all write into the
     * current one.
     */
    private EdiParsedSegment _parsedSegment;
  
    
    /**
     * Current edi model being processed.  This is only used
     * to report offending edi model if a lexer exception is thrown.
     */
    private EdiModel _currentEdiModel;
    
    public EdiParserBase(EdiLoop mainLoop, EdiLexer lexer) {
        super();
        _mainLoop = mainLoop;
        _lexer = lexer;
    }
    
    @Override
    public void parse(Reader reader, EdiEventHandler eventhandler, EdiErrorHandler errorHandler) throws EdiParserException {
      
        // Fields are assigned before tokenize because the callbacks it triggers use _context,
        // _eventHandler and _errorHandler; resetting _currentEdiModel makes a lexer error raised
        // before any segment matches report the main loop path.
        try {
            _currentEdiModel = _mainLoop;
            _context = new EdiParserContext(_mainLoop, this, errorHandler);
            _eventHandler = eventhandler;
            _errorHandler = errorHandler;
            _charStream = new EdiCharStream(reader, noCRLFCollapse());
            _lexer.tokenize(_charStream, this);
           
            // Reached only when tokenizing finishes without a lexer exception.
            _context.tearDown();
        }
        
        catch (EdiLexerException e) {
            // Reports the lexer error against the model item processed last, which is the main
            // loop, a segment or an element.
            throw new EdiParserException(e, _currentEdiModel.getIdentifyingPath(), e.getErrorNum(), e.getLocation());
        }
    }

    /**
     * Returns true only when the segment terminator is a carriage return; the result is the flag
     * passed to the EdiCharStream built in parse.
     */
    private boolean noCRLFCollapse() {
        
        if (_lexer.getDelimiters().getSegmentTerminator() == '\r') {
            return true;
        }
        
        return false;
    }

    @Override
    public void startSegment() {
        // The parsed segment is built on the lexer itself, so its child elements take their
        // positions from the lexer as it advances.
        setLocation(_lexer);
        _parsedSegment = new EdiParsedSegment(_lexer);   
    }
    
    public void segmentCode(String segmentCode) {
        _parsedSegment.setName(segmentCode);
    }

    @Override
    public void startSimpleElement() {
        _parsedSegment.startSimpleElement();
        
    }
    
    public void startComposite() {
        _parsedSegment.startComposite();
    }

    public void startComponent() {
        _parsedSegment.startComponent();
    }

    public void elementValue(String value) {
        _parsedSegment.elementValue(value);
    }
    
    public void elementValues(List<String> values) {
       _parsedSegment.elementValues(values);
    }
    
    public void componentValue(String value) {
        _parsedSegment.componentValue(value);
    }
    
    public void componentValues(List<String> values) {
        _parsedSegment.componentValues(values);
    }
    
    public void endComposite() {
        _parsedSegment.endComposite();
    }

    public void endComponent() {
        _parsedSegment.endComponent();
    }

    public void endSimpleElement() {
        _parsedSegment.endSimpleElement();
    }
    
    public void endSegment() {
        // The end position is recorded before matching because matchSegmentAndEmitEvents restores
        // it for the endSegment event.
        _parsedSegment.end(_lexer);
        matchSegmentAndEmitEvents();
    }
    
    public void startedLoop(EdiLoop loop) {
       _eventHandler.startLoop(loop);
    }
    
    public void endedLoop(EdiLoop loop) {
       _eventHandler.endLoop(loop);
    }
    
    /**
     * Asks the context for the model segment matching the parsed segment; if none matches, error
     * 600 is reported and no events are emitted for it.
     */
    private void matchSegmentAndEmitEvents() {
        setLocation(_parsedSegment.getStartLocation());
        
        EdiSegment segment = _context.startSegment(_parsedSegment);

        if(segment == null) {
            reportSegmentNotFound();
            return ;
        }
        
        _currentEdiModel = segment;
        _eventHandler.startSegment(segment);
        int index = -1;
        int prevIndex = -1;
        for (int i = 0; i < segment.getElements().size(); i++) {
            EdiElement element  = segment.getElements().get(i);
            _currentEdiModel = element;
  
            // A sequence id of zero or less means the model element maps to the parsed element at
            // its own position i; otherwise the subclass mapping decides.
            index = element.getSequenceId() <= 0 ? i : sequenceIdToIndex(element.getSequenceId());

            // A parsed segment shorter than the model stops emission here, so the remaining model
            // elements get no events, mandatory or not.
            if(index >= _parsedSegment.getElements().size()) {
                break;
            }
            // Only strictly rising indices are emitted: if model elements map to 0, 2 and 1, the
            // third is skipped because 1 is not above prevIndex 2. Each parsed element is
            // therefore emitted at most once, in input order.
            if(index > prevIndex) {
                EdiParsedEntity parsedElement = _parsedSegment.getElements().get(index);
                emitEvents(element, parsedElement);
                prevIndex = index;  
            }        
        }
        setLocation(_parsedSegment.getEndLocation());
        _eventHandler.endSegment(segment);
    }
    
    /**
     * A simple model element with composite data reports error 606 and emits nothing; a composite
     * model element given a plain value treats that value as its first component.
     */
    private void emitEvents(EdiElement element, EdiParsedEntity parsedElement) {
        if (element instanceof EdiSimpleElement) {
            if (parsedElement instanceof EdiParsedSegment.EdiParsedCompositeElement) {
                reportCompositeContentForSimpleElement(element, parsedElement);
            } else {
                emitSimpleEvents((EdiSimpleElement)element, (EdiParsedSegment.EdiParsedSimpleElement)parsedElement);
            }
        } else {
            if (parsedElement instanceof EdiParsedSegment.EdiParsedSimpleElement) {
                emitCompositeEvents((EdiCompositeElement)element, (EdiParsedSegment.EdiParsedSimpleElement)parsedElement);
            } else {
                emitCompositeEvents((EdiCompositeElement)element, (EdiParsedSegment.EdiParsedCompositeElement)parsedElement);
            }
        }   
    }
    
    private void emitSimpleEvents(EdiSimpleElement element, EdiParsedSegment.EdiParsedSimpleElement parsedElement) {

        // A null single value means the element carried a repeated list, which goes to the list
        // overload.
        if(parsedElement.getValue() == null) {
            emitSimpleEvents(element, parsedElement.getValues(), parsedElement.getStartLocation(), parsedElement.getEndLocation());
        } else {
            emitSimpleEvents(element, parsedElement.getValue(), parsedElement.getStartLocation(), parsedElement.getEndLocation());
        }
    }
    
    private void emitCompositeEvents(EdiCompositeElement composite, EdiParsedSegment.EdiParsedSimpleElement parsedComponent) {
        setLocation(parsedComponent.getStartLocation());
        // An optional composite whose single value is empty emits no events at all; otherwise the
        // value becomes the first model component.
        if (parsedComponent.isEmpty() && !composite.isMandatory()) {
            return;
        } 
        _eventHandler.startCompositeElement(composite);
        EdiSimpleElement component = composite.getComponents().get(0);
        emitSimpleEvents(component, parsedComponent);
        setLocation(parsedComponent.getEndLocation());
        _eventHandler.endCompositeElement(composite);
    }
    
    private void emitCompositeEvents(EdiCompositeElement composite, EdiParsedSegment.EdiParsedCompositeElement parsedComposite) {
        setLocation(parsedComposite.getStartLocation());
        _eventHandler.startCompositeElement(composite);
        // i is the model component being filled, k counts parsed positions since the composite
        // occurrence started, and j walks the parsed components.
        int i = 0; 
        int k = -1;
        
        for (int j = 0; j < parsedComposite.getComponents().size() ;  j++) {
            
            EdiParsedSegment.EdiParsedSimpleElement parsedComponent = parsedComposite.getComponents().get(j);
            if ( i < composite.getComponents().size()) {
                EdiSimpleElement component = composite.getComponents().get(i);
                k++;
                // When a component has a sequence id, parsed components are skipped without
                // advancing i until k reaches its mapped index: for a mapped index of 1, parsed
                // component 0 is passed over and parsed component 1 fills it.
                if(component.getSequenceId() > 0 && k != sequenceIdToIndex(component.getSequenceId())) {
                    continue;
                }       
                if(parsedComponent.isRepeating()) {
                    if (component.isRepeatable()) {
                        emitSimpleEvents(component, parsedComponent);
                    } else {
                        // A repetition of a non repeatable component starts a new composite occurrence
                        EdiParsedSegment.EdiParsedSimpleElement firstParsedComponent = getFirstParsedComponent(parsedComponent);
                        emitSimpleEvents(component, firstParsedComponent);
                        _eventHandler.endCompositeElement(composite);
                        _eventHandler.startCompositeElement(composite);
                        EdiParsedSegment.EdiParsedSimpleElement nextParsedComponent = getNextParsedComponent(parsedComponent, firstParsedComponent.getEndLocation());
                        // With values A and B on non-repeatable component 0, A goes into the first
                        // occurrence and B becomes component 0 of the new one; i and k restart at
                        // 0 so the following i++ sends the next parsed component to model
                        // component 1.
                        i = 0;
                        k = 0;
                        component = composite.getComponents().get(i);
                        emitSimpleEvents(component, nextParsedComponent);
                    }
                } else {
                    emitSimpleEvents(component, parsedComponent);
                }
                i++;
            } else {
                // Extra parsed components beyond the model report error 606 only when non-empty,
                // but either way the loop stops at the first extra one.
                if (!parsedComponent.isEmpty()) {
                    reportTooManyComponents(composite, parsedComposite);
                }
                break;
            }
        }
        
        setLocation(parsedComposite.getEndLocation());
        _eventHandler.endCompositeElement(composite);
    }

    /**
     * Builds a single-value component from the first repeated value, ending one character past it
     * on the same line: with start offset 40 and value "AB", the end offset is 43 and the column
     * moves by 3. The following value then starts from that end.
     */
    private EdiParsedSegment.EdiParsedSimpleElement getFirstParsedComponent(EdiParsedSegment.EdiParsedSimpleElement parsedComponent) {
        
        String value = parsedComponent.getValues().get(0);
        EdiLocator startLocation = new EdiLocatorImpl(parsedComponent.getStartLocation());
        EdiParsedSegment.EdiParsedSimpleElement firstParsedComponent = new EdiParsedSegment.EdiParsedSimpleElement(startLocation);
        firstParsedComponent.setValue(value);
        EdiLocator endLocation = new EdiLocatorImpl(startLocation);
        endLocation.setOffset(endLocation.getOffset() + value.length() + 1);
        endLocation.setLongColumn(endLocation.getLongColumn() + value.length() + 1);
        firstParsedComponent.end(endLocation);
        return firstParsedComponent;
    }
    
    private EdiParsedSegment.EdiParsedSimpleElement getNextParsedComponent(EdiParsedSegment.EdiParsedSimpleElement parsedComponent, EdiLocator endOfFirstValue) {

        EdiLocator startLocation = new EdiLocatorImpl(endOfFirstValue);
        EdiParsedSegment.EdiParsedSimpleElement secondParsedComponent = new EdiParsedSegment.EdiParsedSimpleElement(startLocation);
        // Exactly two values leave a plain single value; more keep a repeating list, so values A,
        // B and C leave B and C, held as a subList view of the original list.
        if(parsedComponent.getValues().size() == 2) {
            String secondValue = parsedComponent.getValues().get(1);
            secondParsedComponent.setValue(secondValue);
        } else {
            List<String> remainingValues = parsedComponent.getValues().subList(1, parsedComponent.getValues().size());
            secondParsedComponent.setValues(remainingValues);
        }
        EdiLocator endLocation = new EdiLocatorImpl(parsedComponent.getEndLocation());
        secondParsedComponent.end(endLocation);
        return secondParsedComponent;
    }
    
    private void emitSimpleEvents(EdiSimpleElement element, String value, EdiLocator startLocation, EdiLocator endLocation) {
        
        // Optional elements with a null or empty value produce no events, while mandatory ones
        // emit even an empty value.
        if ((value == null || value.isEmpty()) && !element.isMandatory()) {
            return;
        }
        
        setLocation(startLocation);
        _eventHandler.startSimpleElement(element);
        _eventHandler.setSimpleElementValue(element, value);
        setLocation(endLocation);
        _eventHandler.endSimpleElement(element);
    }
    
    /**
     * Only repeatable elements emit from a list, one start, value and end per entry; a
     * non-repeatable element given a list emits nothing but still moves the location to the end.
     */
    private void emitSimpleEvents(EdiSimpleElement element, List<String> values, EdiLocator startLocation, EdiLocator endLocation) {

        setLocation(startLocation);
        if (element.isRepeatable()) {
            boolean next = false;
            for(String value: values) {
                if (next) {
                    // Skips one character between values: from column 10, values AB and C are
                    // emitted at 10 to 12 and at 13 to 14.
                    shiftLocation(1);
                } else {
                    next = true;
                }
                _eventHandler.startSimpleElement(element);
                _eventHandler.setSimpleElementValue(element, value);
                shiftLocation(value.length());
                _eventHandler.endSimpleElement(element);
            }
        }
        setLocation(endLocation);
    }
    
    /**
     * Copies offset, line and column into this parser, which is the position its locator methods
     * report while the next event is emitted.
     */
    private void setLocation(EdiLocator l) {
        setOffset(l.getOffset());
        setLongLine(l.getLongLine());
        setLongColumn(l.getLongColumn());
    }
    
    /**
     * Set location shifting forward.
     * 
     * @param charNumber number of characters to shift.
     */
    private void shiftLocation(int charNumber) {
        setOffset(getOffset() + charNumber);
        setLongColumn(getLongColumn() + charNumber);
    }
    
    private void reportSegmentNotFound() {      
        // Error 600 is reported against the path of the loop the context is currently in, using
        // the parsed segment's text.
        _errorHandler.error(Messages.getMessage("EdiParser.SegmentNotFound", _parsedSegment.toString()),
                _context.getCurrentLoop().getIdentifyingPath(), 600, _parsedSegment.getStartLocation());
    }
    
    private void reportTooManyComponents(EdiCompositeElement composite, EdiParsedSegment.EdiParsedCompositeElement parsedComposite) {
        _errorHandler.error(Messages.getMessage("EdiParser.TooManyComponents", parsedComposite.toString(), composite.getName()),
                composite.getIdentifyingPath(), 606, parsedComposite.getStartLocation());
    }
    
    private void reportCompositeContentForSimpleElement(EdiElement simple, EdiParsedEntity parsedComposite) {
        _errorHandler.error(Messages.getMessage("EdiParser.CompositeContentForSimpleElement", simple.getName(), parsedComposite.toString()),
                simple.getIdentifyingPath(), 606, parsedComposite.getStartLocation());
    }
    
    /**
     * Returns the segment being built or matched last; the next startSegment replaces it.
     */
    public EdiParsedSegment getParsedSegment() {
        return _parsedSegment;
    }
}
