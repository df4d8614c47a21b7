/*
 * Splits a PDF's text into sentences by walking every character in extraction order, numbering
 * characters from 1 and giving each one a sentence id. The constructor builds the char-to-sentence
 * and sentence-to-chars maps in one pass. It uses a running text buffer checked against a
 * sentence-break regex, plus layout cues: vertical jumps, horizontal gaps and font changes.
 * extractSentences repeats the same unsorted extraction and looks up each character in
 * charSentenceMap, so both passes must see characters in the same order. getChar maps a sentence
 * id back to its first character through pdfChars.
 */
package org.lorvaria;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pdfclown.documents.Document;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.ITextString;
import org.pdfclown.documents.contents.TextChar;
import org.pdfclown.tools.TextExtractor;

public class DocumentMapping {
	
	 /**
	  * Matches end punctuation, at least one whitespace, then an uppercase letter (Swedish letters
	  * included) or a digit, so a match ends on the first character of the next sentence.
	  */
	 public static final String SENTENCE_BREAK = "[!.?:][\\s\n]+[A-ZÅÄÖ0-9]"; //marker for sentence break
	
	 /**
	  * Keys are 1-based char ids, values are sentence ids; insertion order follows the document.
	  */
	 private LinkedHashMap<Integer, Integer> charSentenceMap; 
	 /**
	  * Sentence id to the ids of its characters, in reading order.
	  */
	 private LinkedHashMap<Integer, ArrayList<Integer>> sentenceCharMap;
	 /**
	  * Every extracted character in order, so the character with id n sits at index n - 1.
	  */
	 ArrayList<TextChar> pdfChars = new ArrayList<TextChar>();
	    
    private Document document;

    public DocumentMapping(Document doc) {
	    document = doc;
	    int charId = 0;
	    int sentId = 0;
	    StringBuilder buffer = new StringBuilder();	
	    charSentenceMap = new LinkedHashMap<Integer, Integer>(); 
	    sentenceCharMap = new LinkedHashMap<Integer, ArrayList<Integer>>();
	    ArrayList<Integer> charList = null;  //char ids that belongs to the same sentence
	    HashMap<Double, Integer> linediffs = new HashMap<Double, Integer>();
	    HashMap<Double, Integer> fontSizeCounts = new HashMap<Double, Integer>();
	    HashMap<String, Integer> fontNameCounts = new HashMap<String, Integer>();	    	    
	    TextChar oldTc = null;
	    
	    Pattern sentenceBreakPattern = Pattern.compile(SENTENCE_BREAK);
	        
	    for(Page page : document.getPages()) {
	    	TextExtractor extractor = new TextExtractor();
		    // Unsorted extraction here must match the order used in extractSentences, or the char
		    // ids of the two passes drift apart.
		    extractor.setSorted(false);
		    List textStrings = extractor.extract(page).get(null);		 	
		  
		    for(Object o : textStrings) {				
		    	
		    	//Todo: skicka ix på om detta sker framför en sid uppdelning 
				if(o instanceof ITextString) {
					if (((ITextString)o).getTextChars().size() > 0) {
						ITextString textString = (ITextString)o;
						
						for(TextChar tc : textString.getTextChars()) {	
							
							pdfChars.add(tc);
							// Incremented before use, so the first character gets id 1.
							charId++;							
							
							// The first character is compared with itself, giving zero gaps and no
							// break.
							if (oldTc == null)
								oldTc = tc;
							
							Double fontSize = tc.getStyle().getFontSize();
							if (fontSizeCounts.containsKey(fontSize)) {
								fontSizeCounts.put(fontSize, fontSizeCounts.get(fontSize) + 1);
							}
							else {
								fontSizeCounts.put(fontSize, 1);
							}
							
							String fontName = tc.getStyle().getFont().getName();
							if (fontNameCounts.containsKey(fontName)) {
								fontNameCounts.put(fontName, fontNameCounts.get(fontName) + 1);
							}
							else {
								fontNameCounts.put(fontName, 1);
							}
					
							Double linediff = Math.abs(tc.getBox().getY() - oldTc.getBox().getY());
						
							if (linediff > 0) {
								if (linediffs.containsKey(linediff))
									linediffs.put(linediff, linediffs.get(linediff)+1);
								else
									linediffs.put(linediff, 1);
							}	
							
							// A vertical shift of more than 2 units between consecutive characters
							// counts as a line change.
							boolean newLine = linediff > 2;
							
							boolean differentFontName = !tc.getStyle().getFont().getName().equals(oldTc.getStyle().getFont().getName());
							
							boolean differentFontSize = tc.getStyle().getFontSize() != oldTc.getStyle().getFontSize();
							
							// A gap of more than 1 unit between this character's left edge and the
							// previous one's right edge is rendered as a space.
							boolean space = Math.abs(tc.getBox().getX() - oldTc.getBox().getMaxX()) > 1;
							
							boolean meta = !tc.toString().matches("[A-ZÅÄÖa-zåäö0-9 !?.-_]");							
							
							System.out.println(tc.toString());
							
							if (charList == null) 
								charList = new ArrayList<Integer>();
							
														
							/* properties
							 * newLine True om det är en ny rad
							 * differentFont True om det t ex är en rubriker eller en vanlig text som har annan font eller annan storlek					      	
							 */
															
							/* Skriv eventuellt ett mellanslag */
							if (newLine)
								buffer.append("\n ");
							
							if (space)
								buffer.append(" ");

							
							/* Skriv teckenet */		        
							buffer.append(tc.toString());
						
							// The buffer only holds text since the last break. For example, after
							// "ends. " the next 'N' completes a match, so 'N' is assigned to the
							// incremented sentence id and the buffer restarts.
							Matcher sentenceBreakMatcher = sentenceBreakPattern.matcher(buffer.toString());
							
							if (sentenceBreakMatcher.find()) {
								
								buffer = new StringBuilder();
								sentenceCharMap.put(sentId, charList);
								charList = new ArrayList<Integer>();
								sentId++;
								charSentenceMap.put(charId, sentId);
								charList.add(charId);
							}
							//new line after a char that indicates possible end of sentence ["!", "?", ".", ":"]
							else if (newLine && oldTc.toString().matches("[.!?:]")) {
								buffer = new StringBuilder();
								sentenceCharMap.put(sentId, charList);
								charList = new ArrayList<Integer>();
								sentId++;
								charSentenceMap.put(charId, sentId);
								charList.add(charId);								
							}							
							else {
								// A font change on a new line that starts with a capital or digit
								// is treated as a heading boundary and starts a new sentence.
								// Otherwise the character stays in the current sentence.
								if (  (differentFontName || differentFontSize) && newLine  ) {
							  		if(tc.toString().matches("[A-ZÅÄÖ0-9]")) {
								  
								  		sentenceCharMap.put(sentId, charList);
								  		charList = new ArrayList<Integer>();
								  		sentId++;
							  
								  		charSentenceMap.put(charId, sentId);
								  		charList.add(charId);
							  
								  		buffer = new StringBuilder();	
							  		}
							  		else {
							  			charSentenceMap.put(charId, sentId);
							  			charList.add(charId);
							  		}
								}
								else {
									charSentenceMap.put(charId, sentId);
									charList.add(charId);							
								}
							}
							//Spara undan tc, så vi kan jämföra med nästa tc
							oldTc = tc;
						}

					}
					
				}
				
			}		
			// Each page end closes the current sentence and advances sentId, so no sentence spans
			// two pages.
			sentenceCharMap.put(sentId, charList);
			charList = new ArrayList<Integer>();
			sentId++;
			buffer = new StringBuilder();
	    }		
	    // Stores a trailing list only when it holds characters.
	    if (!charList.isEmpty())
	    	sentenceCharMap.put(sentId, charList);
    }
   
    public Document getDocument() {
   	 return document;
   }
   
   public HashMap<Integer, Integer> getCharSentenceMap() {
   	 return charSentenceMap;
   }
   
   public HashMap<Integer, ArrayList<Integer>> getSentenceCharMap() {
   	 return sentenceCharMap;
   }
   
   /**
    * Rebuilds sentence text by walking the characters again and grouping consecutive ones that
    * share a sentence id. Each sentence is written when the id changes, keyed by its id.
    */
   public LinkedHashMap<Integer, String> extractSentences() {
   	LinkedHashMap<Integer, String> sentences = new LinkedHashMap<Integer, String>();
   	   	
   	int charId = 0;
   	StringBuilder sentenceBuilder = new StringBuilder();
   	Integer prevSent = null;
   	TextChar prevChar = null;
   	
   	for(Page page : document.getPages()) {
   		TextExtractor extractor = new TextExtractor();
		extractor.setSorted(false);
		List textStrings = extractor.extract(page).get(null);		 	
		  
		for(Object o : textStrings) {				
		   	
		   	//Todo: skicka ix på om detta sker framför en sid uppdelning 
			if(o instanceof ITextString) {
				if (((ITextString)o).getTextChars().size() > 0) {
					ITextString textString = (ITextString)o;
					
					for(TextChar tc : textString.getTextChars()) {	
						
						if(prevChar == null) prevChar = tc;
								
						// Incremented before lookup so ids line up with the constructor's 1-based
						// numbering.
						charId++;
						Integer sent = charSentenceMap.get(charId);							
					
						if(sent.equals(prevSent)) { //same sentence
							
							// Uses the same horizontal-gap rule as the constructor. Line changes
							// add nothing here, so words split across lines join only if a gap is
							// detected.
							if( Math.abs( tc.getBox().getX() - prevChar.getBox().getMaxX()) > 1) {
								sentenceBuilder.append(" ");
							}								
						
							sentenceBuilder.append(tc.toString());
							
							
						}
						else { //new sentence
							if (prevSent != null)
								sentences.put(prevSent, sentenceBuilder.toString().replaceAll("ﬁ", "fi"));
							prevSent = sent;
							sentenceBuilder = new StringBuilder().append(tc.toString());
						}
						prevChar = tc;
					}
				}
			}
		}	   		
  	}
   	
   	if (prevSent != null)
   		sentences.put(prevSent, sentenceBuilder.toString().replaceAll("ﬁ", "fi"));
   	
   	return sentences;
   }
   
   /**
    * The id is a sentence id. The result is that sentence's first character, or null when the
    * sentence is unknown or empty.
    */
   public TextChar getChar(int id) {
   	if (!sentenceCharMap.keySet().contains(id))
   		return null;

   	if (sentenceCharMap.get(id).size() > 0)
   		return pdfChars.get(sentenceCharMap.get(id).get(0) - 1); //char ids start at 1

   	return null;
   }
   
   /**
    * Needs at least 5 ASCII letters making up at least half the length. For example, "Hello world"
    * has 10 letters out of 11 characters, so it passes, while "abc" fails on count.
    */
   public static boolean significantString(String string){
       Pattern p = Pattern.compile( "[A-Za-z]" );
       Matcher m = p.matcher( string );
       int count = 0;
       while (m.find()){
           count++;
       }
       if (count < 5)
           return false;
       if ((double)count/string.length() < 0.5) //How many percent alphabetical characters?
           return false;
       return true;
   }
    
    /**
     * Orders map entries by their values, which must be mutually Comparable.
     */
    private static class HashMapSorter implements Comparator {
	
		public int compare(Object o1, Object o2) {			
			Map.Entry e1 = (Map.Entry) o1;
		    Map.Entry e2 = (Map.Entry) o2;
		    return ((Comparable) e1.getValue()).compareTo(e2.getValue()); 
		}
	}

}
