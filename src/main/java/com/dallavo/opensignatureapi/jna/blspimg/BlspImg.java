/*
 * JNA binding to the native blspimg library, covering PDF viewing, form-field analysis, text
 * search and digital signing. The native side keeps one current document: iBLSPDFOpen or
 * iBLS_DASODigiSignOpenPDF loads it, and the page, field and search functions then reach into it
 * through 1-based indices rather than through a document handle. Form-field data is built by
 * iBLS_DAAnalyseFormFields and read back through the iBLS_DAGet* functions. Search results are
 * built by a search call and read back by result id. Signing runs as a sequence:
 * iBLS_DASODigiSignInit, open the PDF, set reason, location and similar options, create or fill a
 * signature field, then iBLS_DASODigiSignSaveAndClose.
 */
package com.dallavo.opensignatureapi.jna.blspimg;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

/**
 * Each method maps to the native export of the same name through JNA's default function mapping. A
 * renamed Java method therefore no longer finds its symbol and throws UnsatisfiedLinkError when it
 * is called. The interface extends Library rather than StdCallLibrary, so calls use the default C
 * calling convention. String arguments are passed as NUL-terminated char* in JNA's default
 * encoding, and String results are copied out of the returned char*. boolean results are read from
 * a native int, where any nonzero value means true.
 */
public interface BlspImg extends Library
{
	/**
	 * The library is loaded when the interface is first initialized. Reading LICENSE_KEY alone
	 * does not trigger this, because it is a compile-time constant. The name blspimg is resolved
	 * with the platform's naming rule, for example blspimg.dll on Windows, using jna.library.path
	 * and the system search path. If loading fails, initialization throws UnsatisfiedLinkError and
	 * later uses of INSTANCE throw NoClassDefFoundError. All callers share this one proxy and
	 * therefore the library's single current document. The proxy is not wrapped with
	 * Native.synchronizedLibrary, so calls from several threads go straight to the native code at
	 * the same time.
	 */
	public static final BlspImg INSTANCE = Native.loadLibrary( "blspimg", BlspImg.class );

	/**
	 * Unlocking.
	 */
	public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

	/**
	 * Unlocking library.
	 *
	 * @param pKey License Key
	 * @return result code of unlocking
	 */
	public int iBLSUnlockKey(	//[Unlocking]
			String pKey
	);

	/**
	 * Get version string of this library.
	 * @return versions string
	 */
	public String iBLSGetDLLVersion();

	/**
	 * Returns the native int unchanged; nothing on the Java side interprets it. By contrast,
	 * iBLSGetDLLVersion returns a char*, which JNA copies into a String.
	 */
	public int iBLSGetVersion();


	/**
	 * Open PDF file for viewing.
	 *
	 * @param pFilePath absolute or relative path to PDF file.
	 * @return result code of opening
	 */
	public int iBLSPDFOpen(String pFilePath);
	
	/**
	 * Declared with a boolean result, so JNA reads the native int and treats any nonzero value as
	 * true. It takes no document argument, which fits the single-document state that iBLSPDFOpen
	 * sets up.
	 */
	public boolean iBLSPDFClose();

	/**
	 * Gets PDF file page count.
	 *
	 * @return PDF file page count while PDF is opened, otherwise 0
	 */
	public int iBLSGetPageCount();

	/**
	 * Get the page bitmap by page number. <br>
	 * @param pageNumber page number, starts from1
	 * @param dpi resolution in dpi
	 * @return Page Bitmap
	 */
	public WinDef.HBITMAP iBLSGetPage(	//[BitmapOperations]
			int pageNumber,
			int dpi
	);


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Analyse form fields in current document (controls or objects). This analysis is used to get a list of all form fields.
	 * The result is returned through the other iBLS_DAGet* functions. This should be the first function called after the
	 * document has been successfully loaded. Returns the number of top level widgets found (there may be more widget
	 * children objects).
	 *
	 * @return widgets
	 */
	int iBLS_DAAnalyseFormFields();

	/**
	 * Returns the number of all top level form fields in the current document. The iBLS_DAAnalyseFormFields function
	 * must be called first to analyse the current document.
	 *
	 * @return number of all top level form fields in the current document
	 */
	int iBLS_DAGetFormFieldCount();

	/**
	 * Returns the number of sub form fields in a form field. These fields may be widgets that have no title or may have
	 * only one title among them. In the case where each field has a distinct title then all form fields will be returned
	 * by the form field analysis function (iBLS_DAAnalyseFormFields) as distinct top level form fields. The function
	 * can also be used in order to test that a form field has child fields inside it.
	 *
	 * @param dwFieldIndex 1 base index of field to be checked
	 * @return number of child fields
	 */
	int iBLS_DAGetFormFieldChildCount( int dwFieldIndex );

	/**
	 * Get a form field name (title) by the form field index.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return form field name (title)
	 */
	String iBLS_DAGetFormFieldTitle( int dwFieldIndex );

	/**
	 * Returns the title of a child field.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index of child field to be checked
	 * @return title of the child form field
	 */
	String iBLS_DAGetFormFieldChildTitle( int dwFieldIndex, int dwChildIndex );

	/**
	 * Get the form field caption by form field number. I.e. if form field is check box its content text is returned.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return content
	 */
	String iBLS_DAGetFormFieldCaption( int dwFieldIndex );

	/**
	 * Get the form field child caption by form field and child number. I.e. if form field is check box its content text
	 * is returned.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index of child field to be checked
	 * @return content
	 */
	String iBLS_DAGetFormFieldChildCaption( int dwFieldIndex, int dwChildIndex );

	/**
	 * Get the form field page number by form field index.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return page number of form field.
	 */
	int iBLS_DAGetFormFieldPage( int dwFieldIndex );

	/**
	 * Get a form field type by its number. The code returned is according to the type as defined in the BIE (BDAIEngine).
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return field type code.
	 */
	int iBLS_DAGetFormFieldType( int dwFieldIndex );

	/**
	 * Codes to compare against the int returned by iBLS_DAGetFormFieldType, with 0 set aside for a
	 * type the library does not recognise. Because these are interface fields, they are implicitly
	 * public static final, and the compiler inlines them at each use.
	 */
	public static final int FORM_FIELD_TYPE_UNKNOWN = 0;
	public static final int FORM_FIELD_TYPE_TEXT = 1;
	public static final int FORM_FIELD_TYPE_PUSHBUTTON = 2;
	public static final int FORM_FIELD_TYPE_CHECKBOX = 3;
	public static final int FORM_FIELD_TYPE_RADIOBUTTON = 4;
	public static final int FORM_FIELD_TYPE_CHOICE = 5;
	/**
	 * Example: loop i from 1 to iBLS_DAGetFormFieldCount() after iBLS_DAAnalyseFormFields. A field
	 * whose type is 6 is a signature field. Its title from iBLS_DAGetFormFieldTitle(i) can then be
	 * passed as pSigName to iBLS_DAIsSigFieldFilled to learn whether it already holds a signature.
	 */
	public static final int FORM_FIELD_TYPE_SIGNATURE = 6;

	/**
	 * Get a form field bound value by the form field number. If dwBoundIndex value is wrong the function will return
	 * FLT_MIN (hexadecimal: 0x00800000, binary: 1.17549435E-38).
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwBoundIndex form field bound code
	 * @return Bound value.
	 */
	double iBLS_DAGetFormFieldBound( int dwFieldIndex, int dwBoundIndex );

	/**
	 * Values for the dwBoundIndex argument of iBLS_DAGetFormFieldBound and
	 * iBLS_DAGetFormFieldChildBound. They start at 1, so 0 is not a valid code. When checking a
	 * result for the invalid-index value, compare it with Float.MIN_NORMAL, which equals FLT_MIN,
	 * and not with Float.MIN_VALUE, which is the much smaller subnormal minimum.
	 */
	public static final int FORM_FIELD_BOUND_LEFT = 1;
	public static final int FORM_FIELD_BOUND_TOP = 2;
	/**
	 * Width and height are extents rather than edges. Example: a field with left 100 and width 50
	 * ends at 150 on the horizontal axis.
	 */
	public static final int FORM_FIELD_BOUND_WIDTH = 3;
	public static final int FORM_FIELD_BOUND_HEIGHT = 4;

	/**
	 * Get a form child field bound value by the form field and child field number. If dwBoundIndex value is wrong the
	 * function will return FLT_MIN (hexadecimal: 0x00800000, binary: 1.17549435E-38).
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index child of form field to be checked
	 * @param dwBoundIndex form field bound code
	 * @return Bound value.
	 */
	public double iBLS_DAGetFormFieldChildBound( int dwFieldIndex, int dwChildIndex, int dwBoundIndex );

	/**
	 * Get the form field description by form field number
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return form field description
	 */
	String iBLS_DAGetFormFieldDescription( int dwFieldIndex );

	/**
	 * Get the form field child description by form field and child field number.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index child of form field to be checked
	 * @return form field description
	 */
	String iBLS_DAGetFormFieldChildDescription( int dwFieldIndex, int dwChildIndex );

	/**
	 * Get a form field value by the form field number.  the form field value is dependent on its type.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return form field value
	 */
	String iBLS_DAGetFormFieldValue( int dwFieldIndex );

	/**
	 * Get a form field child value by the form field and child field number.  the form field value is dependent on its type.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index of child of form field to be checked
	 * @return form field child value
	 */
	public String iBLS_DAGetFormFieldChildValue( int dwFieldIndex, int dwChildIndex );

	/**
	 * Get a form field default value by the form field number. The form field default value is dependent on its type.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return form field default value
	 */
	String iBLS_DAGetFormFieldDefaultValue( int dwFieldIndex );

	/**
	 * Get a form field child default value by the form field and child field number. The form field default value is
	 * dependent on its type.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index of child of form field to be checked
	 * @return form field child default value
	 */
	String iBLS_DAGetFormFieldChildDefaultValue( int dwFieldIndex, int dwChildIndex );

	/**
	 * Test a form field by number to check whether it is visible when printed.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return 1  top widget is visible when printed, 0 – top widget is not visible when printed.
	 */
	int iBLS_DAGetFormFieldVisible( int dwFieldIndex );

	/**
	 * Test a form child field by the form field and child field number to check whether it is visible when printed.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index of child of form field to be checked
	 * @return 1  top widget is visible when printed, 0 – top widget is not visible when printed.
	 */
	public int iBLS_DAGetFormFieldChildVisible( int dwFieldIndex, int dwChildIndex );

	/**
	 * Test a form field by number to check whether it is printable when printed.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return 1  top widget is printable when printed, 0 – top widget is not printable when printed.
	 */
	int iBLS_DAGetFormFieldPrintable( int dwFieldIndex );

	/**
	 * Test a form child field by the form field and child field number to check whether it is printable when printed.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index of child of form field to be checked
	 * @return 1  top widget is printable when printed, 0 – top widget is not printable when printed.
	 */
	public int iBLS_DAGetFormFieldChildPrintable( int dwFieldIndex, int dwChildIndex );

	/**
	 * Test a form field by number to check whether it is read only.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @return 1  top widget is read only, 0 – top widget is not read only.
	 */
	int iBLS_DAGetFormFieldReadOnly( int dwFieldIndex );

	/**
	 * Test a form child field by the form field and child field number to check whether it is read only.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked
	 * @param dwChildIndex 1 base index of child of form field to be checked
	 * @return 1  child widget is read only, 0 – child widget is not read only.
	 */
	public int iBLS_DAGetFormFieldChildReadOnly( int dwFieldIndex, int dwChildIndex );

	/**
	 * Changes color of top level form fields RGB border color in the current document.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked.
	 * @param fRed Red color component for the parent field.
	 * @param fGreen Green color component for the parent field.
	 * @param fBlue Blue color component for the parent field.
	 * @return reserved
	 */
	public int iBLS_DASetFormFieldBorderColorRGB(
			int dwFieldIndex,
			double fRed,
			double fGreen,
			double fBlue );

	/**
	 * Changes color of top level form fields RGB background color in the current document.
	 *
	 * @param dwFieldIndex 1 base index of form field to be checked.
	 * @param fRed Red color component for the parent field.
	 * @param fGreen Green color component for the parent field.
	 * @param fBlue Blue color component for the parent field.
	 * @return reserved
	 */
	public int iBLS_DASetFormFieldBackgroundColorRGB(
			int dwFieldIndex,
			double fRed,
			double fGreen,
			double fBlue );

	/**
	 * Test whether signature form field is filled with signature image.
	 *
	 * @param pSigName Signature field name.
	 * @return 0 - signature field is empty (not signed), 1 - in other case.
	 */
	public int iBLS_DAIsSigFieldFilled( String pSigName );


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Find specific text within the PDF document. Can find more then one instance and search only on specified page
	 * range. Results are in orders of appearance within each page and page appearance.  This operation can be slow for
	 * complicated and multi-page PDF documents. Can run asynchronously in a thread separate to PLUS run-time operation.
	 *
	 * @param pSearchText Text to search.
	 * @param pSearchOption Search options ("/c" - case sensetive, "/w" - whole words, "/f" - full match). Options can be
	 *                      combined. An empty string can be specified for default.
	 * @param dwFromPageNum First page to perform the search on, 1 base.
	 * @param dwToPageNum Last page to perform the search on, 1 base.
	 *                    If dwFromPageNum1 == dwFromPageNum2 == 0 it means we have to search on all pages. If dwFromPageNum1 > dwToPageNum1 it means we have to search from dwToPageNum2 to dwFromPageNum1. If dwFromPageNum2 == 0 it means we have to search from dwFromPageNum1 to the end of document.
	 * @param iDirection 1- forward search, 2 - backward search
	 * @param is_unicode 1 for unicode,otherwise nonunicode.
	 * @return Returns the number of search results including symbol search and text search results.
	 */
	public int iBLSSearchTextDocPos(
			String pSearchText,
			String pSearchOption,
			int dwFromPageNum,
			int dwToPageNum,
			int iDirection,
			int is_unicode );

	/**
	 * Get the number of documents positions, i.e. the number of pages where the searched text is found.
	 *
	 * @return the number of documents positions.
	 */
	public int iBLSFoundTextDocPosCount();

	/**
	 * Get page number by found text ID.
	 *
	 * @param dwID The searched text id.
	 * @return is page number, 1 base.
	 */
	public int iBLSFoundTextPageByID( int dwID );

	/**
	 * Get searched text by found text ID.
	 *
	 * @param dwID The searched text id.
	 * @return is text found.
	 */
	public String iBLSFoundTextTextByID( int dwID );

	/**
	 * Get documents position by searched text ID and position number.
	 *
	 * @param    dwID    The searched text id.
	 * @param    dwNum    0 -left document position of searching text, 1 - right, 2 - top position of searching text, 3 - bottom position of searching text.
	 * @return position value.
	 */
	public double iBLSFoundTextPosByID( int dwID, int dwNum );

	/**
	 * Get the length of found text.
	 *
	 * @return the length of found text.
	 */
	public int iBLSFoundTextTextLength();

	/**
	 * Get the number of documents positions of symbols.
	 *
	 * @return the number of documents positions of symbols
	 */
	public int iBLSFoundSymbolDocPosCount();

	/**
	 * Get page by symbol ID.
	 *
	 * @param dwID The searched symbol id.
	 * @return is page number, 1 base.
	 */
	public int iBLSFoundSymbolPageByID( int dwID );

	/**
	 * Get documents position by searched symbol ID and position number.
	 *
	 * @param dwID The searched symbol id.
	 * @param dwNum 0 -left document position of searching symbol, 1 - right, 2 - top position of searching symbol, 3 - bottom position of searching symbol
	 * @return position value.
	 */
	public double iBLSFoundSymbolPosByID( int dwID, int dwNum );

	/**
	 * Find specific text within the PDF document using Global Search function.
	 *
	 * @param pFindText Text to search.
	 * @return Returns the number of search results.
	 */
	public int iBLSSearchTextPDFDoc(
			String pFindText,
			int paging,
			int options );

	/**
	 * Get number of search results found by searching text in PDF document .using iBLSSearchTextPDFDoc method.
	 * 
	 * @return Return count of finding results.
	 */	
	public int iBLSSearchTextPDFCount();

	/**
	 * Get the page number by searched text ID.
	 * 
	 * @param id Text id.
	 * @return page number, 1 base.
	 */	
	public int iBLSSearchTextPDFPage(int id);

	/**
	 * Get text by searched text ID.
	 * 
	 * @param id Text id.
	 * @return Found text.
	 */		
	public String iBLSSearchTextPDFText(int id);

	/**
	 * Get the length of text in SearchText.
	 * 
	 * @return text length.
	 */		
	public int iBLSSearchTextPDFTextLength();
	
	

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public int iBLS_DAGetOrigin();


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Call this function first in order to begin the digital signature.
	 *
	 * @return 	Returns the identifier of the digital signature operation. If greater than zero this is a valid
	 *          identifier while less than or equal to zero it is an error code.
	 */
	int iBLS_DASODigiSignInit();

	/**
	 * Open a PDF file in memory in order to digitally sign it.
	 *
	 * @param pFileName	Full path to the input PDF file.
	 * @return 	Return has a data type of integer returning 1 if opening of the input file was successful else it returns 0.
	 */
	int iBLS_DASODigiSignOpenPDF( String pFileName );

	/**
	 * Creates a new signature field in the opened PDF document.
	 *
	 * @param pSigName 	Signature name.
	 * @param dwSize 	Size of the buffer.
	 * @return 	Returns a status code indicating if signing was successful. Positive values indicate success returned from the
	 *          function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASOCreateNewSigField(
			String pSigName,
			int dwPage,
			double dLeft,
			double dTop,
			double dWidth,
			double dHeight,
			WinNT.HANDLE hBitmap,
			byte[] pMisc,
			int dwSize );

	/**
	 * ANSI version of iBLS_DASOCreateNewSigField
	 *
	 * @param pSigName 	Signature name.
	 * @param dwSize 	Size of the buffer.
	 * @return 	Returns a status code indicating if signing was successful. Positive values indicate success returned from the
	 *          function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASOCreateNewSigFieldA(
			String pSigName,
			int dwPage,
			double dLeft,
			double dTop,
			double dWidth,
			double dHeight,
			WinNT.HANDLE hBitmap,
			byte[] pMisc,
			int dwSize );

	/**
	 * Signs the opened PDF document.
	 *
	 * @param pSigName 		Signature field name for existing signature fields, in a different case signature is created. Determines
	 *                      whether a new signature is created or existing field is digitally signed. Either optional or required.
	 *                      Defaults to an empty string.
	 * @param pMisc  		Can be used to pass information to the signing function without breaking the current function signature.
	 *                      Either optional or required. Defaults to an empty string. iBLS_DASOFillSigFieldA() supports the
	 *                      following.
	 *                      <ul>
	 *                      <li>/d (default) use the default signing method for creating the digital signable structure. This is
	 *                      usually compatible with other PDF readers other than Acrobat Reader.</li>
	 *                      <li>/.sha1 force the signing method the create a signature that is Acrobat Reader compatible.</li>
	 *                      </ul>
	 * @param dwSize  		Size of the buffer.
	 * @return 				Returns a status code indicating if signing was successful. Positive values indicate success returned from the
	 *                      function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASOFillSigField(
			String pSigName,
			WinNT.HANDLE hBitmap,
			byte[] pMisc,
			int dwSize );

	/**
	 * ANSI version of iBLS_DASOFillSigField
	 * @param pSigName 		Signature field name for existing signature fields, in a different case signature is created. Determines
	 *                      whether a new signature is created or existing field is digitally signed. Either optional or required.
	 *                      Defaults to an empty string.
	 * @param pMisc  		Can be used to pass information to the signing function without breaking the current function signature.
	 *                      Either optional or required. Defaults to an empty string. iBLS_DASOFillSigFieldA() supports the
	 *                      following.
	 *                      <ul>
	 *                      <li>/d (default) use the default signing method for creating the digital signable structure. This is
	 *                      usually compatible with other PDF readers other than Acrobat Reader.</li>
	 *                      <li>/.sha1 force the signing method the create a signature that is Acrobat Reader compatible.</li>
	 *                      </ul>
	 * @param dwSize  		Size of the buffer.
	 * @return 				Returns a status code indicating if signing was successful. Positive values indicate success returned from the
	 *                      function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASOFillSigFieldA(
			String pSigName,
			WinNT.HANDLE hBitmap,
			byte[] pMisc,
			int dwSize );

	/**
	 * Returns the data as defined in iBLS_DASOSetADBEData()
	 *
	 * @return 	Container for the default signing method of iBLS_DASOFillSigField() and iBLS_DASOFillSigFieldA().
	 */
	public Pointer iBLS_DASOGetADBEData( IntByReference pSize );

	/**
	 * Sets the data as defined in iBLS_DASOSetADBEData() for custom signing methods of iBLS_DASOFillSigField() and
	 * iBLS_DASOFillSigFieldA().
	 *
	 * @param pPointer 	Container for the default signing method of iBLS_DASOFillSigField() and iBLS_DASOFillSigFieldA().
	 * @param dwSize 	Size of the buffer.
	 * @return 	Returns a status code indicating if the field was set successfully. Positive values indicate success returned
	 *          from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	int iBLS_DASOSetADBEData( String pPointer, int dwSize );

	/**
	 * Returns the signed data as defined in iBLS_DASOFillSigField().
	 *
	 * @return signed data as defined in iBLS_DASOFillSigField().
	 */
	public Pointer iBLS_DASOGetSOValue( IntByReference pSize );

	/**
	 * ANSI version of iBLS_DASOGetSOValue()
	 * @param pSize   size value
	 * @return signed data as defined in iBLS_DASOFillSigField().
	 */
	public Pointer iBLS_DASOGetSOValueA( IntByReference pSize );

	/**
	 * Returns the data as defined in iBLS_DASOFillSigField() for custom signing methods.
	 *
	 * @param pPointer  Signated data as defined in iBLS_DASOFillSigField().
	 * @param dwSize 	Size of the buffer.
	 * @return 	Returns a status code indicating if the field was set successfully. Positive values indicate success returned
	 *          from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASOSetSOValue( String pPointer, int dwSize );

	/**
	 * ANSI version of iBLS_DASOSetSOValue()
	 * @param pPointer  Signated data as defined in iBLS_DASOFillSigField().
	 * @param dwSize 	Size of the buffer.
	 * @return 	Returns a status code indicating if the field was set successfully. Positive values indicate success returned
	 *          from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASOSetSOValueA( String pPointer, int dwSize );

	/**
	 * Save the signed PDF document to file and close the digital signature operation based on the identifier.
	 *
	 * @param pFileName  Full path to the output signed PDF file.
	 * @return Returns a status code that indicates the state of the save and close. Positive values indicate a success
	 *          returned value from the Block Save and Close digital signature function. Possible values include 1 for
	 *          success and values 0 and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSaveAndClose( String pFileName );

	/**
	 * ANSI version of iBLS_DASODigiSignSaveAndClose()
	 * @param pFileName  Full path to the output signed PDF file.
	 * @return Returns a status code that indicates the state of the save and close. Positive values indicate a success
	 *          returned value from the Block Save and Close digital signature function. Possible values include 1 for
	 *          success and values 0 and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSaveAndCloseA( String pFileName );

	/**
	 * Set the location of the user as indicated on the signature task panel.
	 *
	 * @param pLocation Location of signatory.
	 * @param dwSize  	Length of supplied string.
	 * @return Returns a status code indicating if the location was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetLocation( String pLocation, int dwSize );

	/**
	 * ANSI version of iBLS_DASODigiSignSetLocation()
	 * @param pLocation Location of signatory.
	 * @param dwSize  	Length of supplied string.
	 * @return Returns a status code indicating if the location was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetLocationA( String pLocation, int dwSize );

	/**
	 * Set the reason for signing the document.
	 *
	 * @param pReason 	Reason for digitally signing the document.
	 * @param dwSize 	Length of supplied string.
	 * @return Returns a status code indicating if the reason was set successfully. Positive values indicate success returned
	 *          from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetReason( String pReason, int dwSize );

	/**
	 * ANSI version of iBLS_DASODigiSignSetReason()
	 * @param pReason 	Reason for digitally signing the document.
	 * @param dwSize 	Length of supplied string.
	 * @return Returns a status code indicating if the reason was set successfully. Positive values indicate success returned
	 *          from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetReasonA( String pReason, int dwSize );

	/**
	 * Set the contact information of the signatory.
	 *
	 * @param pContactInfo Signatories contact information. e.g. phone number, email address or website.
	 * @param dwSize  Length of supplied string.
	 * @return Returns a status code indicating if the information was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetContactInfo( String pContactInfo, int dwSize );

	/**
	 * ANSI version of iBLS_DASODigiSignSetContactInfo()
	 * @param pContactInfo Signatories contact information. e.g. phone number, email address or website.
	 * @param dwSize  Length of supplied string.
	 * @return Returns a status code indicating if the information was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetContactInfoA( String pContactInfo, int dwSize );

	/**
	 * Sets the digital signature alternate name.
	 *
	 * @param pFieldName 	Alternate name to associate with the signature.
	 * @param dwSize 		Length of supplied string.
	 * @return Returns a status code indicating if the alternate name was set successfully. Positive values indicate
	 *          success returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetAlternateFieldName( String pFieldName, int dwSize );

	/**
	 * ANSI version of iBLS_DASODigiSignSetAlternateFieldName()
	 * @param pFieldName 	Alternate name to associate with the signature.
	 * @param dwSize 		Length of supplied string.
	 * @return Returns a status code indicating if the alternate name was set successfully. Positive values indicate
	 *          success returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetAlternateFieldNameA( String pFieldName, int dwSize );

	/**
	 * Show sub-text under signature. By default is false
	 *
	 * @param bIs 	true or false showing flag.
	 * @return Returns a status code indicating if the flag was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetShowSigSubText( boolean bIs );

	/**
	 * Show sub-date under signature. By default is false
	 *
	 * @param bIs 	true or false showing flag.
	 * @return Returns a status code indicating if the flag was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetShowSigSubDate( boolean bIs );

	/**
	 * Show sub-location under signature. By default is false
	 *
	 * @param bIs 	true or false showing flag.
	 * @return Returns a status code indicating if the flag was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetShowSigSublocation( boolean bIs );

	/**
	 * Used for custom signature signing functionality.
	 *
	 * @param pMisc 	Can be used to pass information to the signing function without breaking the current function signature
	 *                  for custom signing. Either optional or required. Defaults to an empty string.
	 * @param dwSize 	Length of supplied string.
	 * @return Returns a status code indicating if the information was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetSigMisc( String pMisc, int dwSize );

	/**
	 * ANSI version of iBLS_DASODigiSignSetSigMisc()
	 * @param pMisc 	Can be used to pass information to the signing function without breaking the current function signature
	 *                  for custom signing. Either optional or required. Defaults to an empty string.
	 * @param dwSize 	Length of supplied string.
	 * @return Returns a status code indicating if the information was set successfully. Positive values indicate success
	 *          returned from the function. Possible values include 1 for success and negative values indicate failure.
	 */
	public int iBLS_DASODigiSignSetSigMiscA( String pMisc, int dwSize );

}
