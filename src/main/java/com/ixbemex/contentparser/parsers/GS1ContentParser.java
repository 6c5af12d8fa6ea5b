/*
 * Splits a GS1 element string in raw barcode bytes into application identifiers (AIs) and their
 * data values. parse accepts only bytes that begin with the FNC1 separator and hands them to
 * GS1CodeParser, which reads one element per call and recurses on the rest. For each element,
 * getAIIndex runs a small state machine that collects AI digits, takes fixed and variable field
 * lengths from the three lookup tables, and measures the data up to FNC1 or the length limit.
 * Elements are appended to one shared Vector in input order, and the first nonzero error code ends
 * the recursion and makes parse return null.
 */
package com.ixbemex.contentparser.parsers;

import com.ixbemex.content.Content;
import com.ixbemex.content.GS1Content;
import com.ixbemex.contentparser.ContentParser;

import java.util.Vector;

public final class GS1ContentParser extends ContentParser {
	/**
	 * Prevents instantiation.
	 */
	private GS1ContentParser() {}

	/**
	 * States of the getAIIndex machine; reaching CV_ADD_APPLICATION_IDENTIFIER ends the current
	 * element and stops its loop.
	 */
	private final static byte CV_START_APPLICATION_IDENTIFIER = 1;
	private final static byte CV_COPY_FIX_LENGTH_DATA_FIELD = 2;
	private final static byte CV_COPY_VARABLE_LENGTH_DATA_FIELD = 3;
	private final static byte CV_COPY_UNKNOWN_DATA_FIELD = 4;
	private final static byte CV_ADD_APPLICATION_IDENTIFIER = 5;
	
	
	/**
	 * Holder that lets the lookup tables and getAIIndex hand back several ints through
	 * out-parameters.
	 */
	private static class MutableInt {
		public int value;
	
		public MutableInt(int value) {
			this.value = value;
			
		}
	}

	/**
	 * Looks up a two-digit AI and writes its fixed length into pDataFieldLength or its variable
	 * maximum into pVariableDataFieldLength; a holder it does not touch keeps its old value.
	 * Returns 0 for a known AI and -4 otherwise. Example: AI 17 sets a fixed length of 6, and AI
	 * 10 sets a variable maximum of 20.
	 */
	private static int CheckTwoDigitsAI(int ai, MutableInt pDataFieldLength, MutableInt pVariableDataFieldLength)
	{
		switch(ai)
		{
		case 20:
			pDataFieldLength.value = 2;
			break;
			 
		case 0:
			pDataFieldLength.value = 18;
			break;

		// Product identifiers
		case 1:
		case 2:
			pDataFieldLength.value = 14;
			break;

		// Dates
		case 11:
		case 12:
		case 13:
		case 15:
		case 17:
			pDataFieldLength.value = 6;
			break;

		case 10:
		case 21:
			pVariableDataFieldLength.value = 20;
			break;

		// Count
		case 37:
		case 30:
			pVariableDataFieldLength.value = 8;
			break;

		case 22:
			pVariableDataFieldLength.value = 29;
			break;

		// Internal company use
		case 96:
		case 92:
		case 98:
			pVariableDataFieldLength.value = 30;
			break;

		case 97:
		case 90:
		case 91:
		case 94:
		case 99:
		case 93:
		case 95:
			pVariableDataFieldLength.value = 30;
			break;

		default:
			return -4; // invalid application identifier
		}
		return 0;
	}

	/**
	 * Same contract for three-digit AIs. Entries that set both values describe a fixed head
	 * followed by an optional variable tail; for example, 421 needs 3 fixed characters and then
	 * allows up to 9 more.
	 */
	private static int CheckThreeDigitsAI(int ai, MutableInt pDataFieldLength, MutableInt pVariableDataFieldLength)
	{
		switch(ai)
		{
		case 420:
			pVariableDataFieldLength.value = 20;
			break;
		case 402:
			pDataFieldLength.value = 17;
			break;
		case 403:
		case 401:
		case 400:
			pVariableDataFieldLength.value = 30;
			break;
		case 421:
			pDataFieldLength.value = 3;
			pVariableDataFieldLength.value = 9;
			break;
		case 254:
			pVariableDataFieldLength.value = 20;
			break;
		
		case 390:
		case 392:
			pDataFieldLength.value = 1;
			pVariableDataFieldLength.value = 15;
			break;

		case 391:
		case 393:
			pDataFieldLength.value = 4;
			pVariableDataFieldLength.value = 15;
			break;

		case 240:
		case 241:
			pVariableDataFieldLength.value = 30;
			break;

		case 242:
			pDataFieldLength.value = 6;
			break;

		// Measures
		case 310:
		case 311:
		case 312:
		case 313:
		case 314:
		case 315:
		case 316:
		case 320:
		case 321:
		case 322:
		case 323:
		case 324:
		case 325:
		case 326:
		case 327:
		case 328:
		case 329:
		case 330:
		case 331:
		case 332:
		case 333:
		case 334:
		case 335:
		case 336:
		case 337:
		case 340:
		case 341:
		case 342:
		case 343:
		case 344:
		case 345:
		case 346:
		case 347:
		case 348:
		case 349:
		case 350:
		case 351:
		case 352:
		case 353:
		case 354:
		case 355:
		case 356:
		case 357:
		case 360:
		case 361:
		case 362:
		case 363:
		case 364:
		case 365:
		case 366:
		case 367:
		case 368:
		case 369:
			pDataFieldLength.value = 7;
			break;

		// Locations
		case 410:
		case 411:
		case 412:
		case 413:
		case 414:
		case 415:
			pDataFieldLength.value = 13;
			break;

		case 422:
		case 424:
		case 425:
		case 426:
			pDataFieldLength.value = 3;
			break;

		case 423:
			pDataFieldLength.value = 3;
			pVariableDataFieldLength.value = 12;
			break;

		case 253:
			pDataFieldLength.value = 13;
			pVariableDataFieldLength.value = 17;
			break;

		case 250:
		case 251:
			pVariableDataFieldLength.value = 30;
			break;

		default:
			return -4; // invalid application identifier
		}
		return 0;
	}

	/**
	 * Same contract for four-digit AIs; when this table misses, getAIIndex does not fail but
	 * treats the data as an unknown field.
	 */
	private static int CheckFourDigitsAI(int ai, MutableInt pDataFieldLength, MutableInt pVariableDataFieldLength)
	{
		switch(ai)
		{
		case 7034:
		case 7033:
		case 7032:
		case 7031:
		case 7030:
		case 7039:
		case 7038:
		case 7037:
		case 7036:
		case 7035:
			pDataFieldLength.value = 3;
			pVariableDataFieldLength.value = 27;
			break;

		case 8008:
			pDataFieldLength.value = 8;
			pVariableDataFieldLength.value = 4;
			break;

		case 8001:
			pDataFieldLength.value = 14;
			break;

		case 7003:
			pDataFieldLength.value = 12;
			break;

		case 8101:
			pDataFieldLength.value = 10;
			break;

		case 8102:
			pDataFieldLength.value = 2;
			break;

		case 8002:
			pVariableDataFieldLength.value = 20;
			break;

		case 8018:
			pDataFieldLength.value = 18;
			break;

		case 8006:
			pDataFieldLength.value = 18;
			break;

		case 7001:
			pDataFieldLength.value = 13;
			break;

		case 8003:
			pDataFieldLength.value = 14;
			pVariableDataFieldLength.value = 16;
			break;

		case 8100:
		case 8005:
			pDataFieldLength.value = 6;
			break;

			// Variable strings
		case 8007:
		case 8004:
		case 7002:
			pVariableDataFieldLength.value = 30;
			break;

		case 8020:
			pVariableDataFieldLength.value = 25;
			break;

		default:
			return -4; // invalid application identifier
		}
		return 0;
	}

	/**
	 * Measures one element starting at position and returns 0 or a negative error code. It reports
	 * the AI, its digit count, the data length, the maximum length and a zero-padding flag through
	 * the out-parameters, which are zeroed first so a failing call leaves zeros. The tables are
	 * tried after the second, third and fourth digit, so a shorter match wins; "01" is taken as AI
	 * 1 before a longer reading is tried.
	 */
	private static int getAIIndex(byte[] gs1TryUrlData, int position, MutableInt pAI, MutableInt pAINDigits, MutableInt pDataFieldLength, MutableInt pMaxDataFieldLength, MutableInt pAppendZeros)
	{
		MutableInt maxDataFieldLength = new MutableInt(0);
		MutableInt maxVariableDataFieldLength = new MutableInt(0);
		byte state = CV_START_APPLICATION_IDENTIFIER;
		int AI = 0;
		int AINDigits = 0;
		int dataFieldLength = 0;
		int i = position;

		pMaxDataFieldLength.value = 0;
		pDataFieldLength.value = 0;
		pAppendZeros.value = 0;
		pAI.value = 0;

		if (gs1TryUrlData == null)
		{
			return GS1Content.CV_GS1_PARSER_ERROR_ARGUMENT_NULL;
		}

		if (i >= gs1TryUrlData.length)
		{
			return GS1Content.CV_GS1_PARSER_ERROR_EOF;
		}

		while ((i < gs1TryUrlData.length) && (state != CV_ADD_APPLICATION_IDENTIFIER))
		{
			byte dataChar = gs1TryUrlData[i++];

			switch (state)
			{
			case CV_START_APPLICATION_IDENTIFIER:
				if ((dataChar < '0') || (dataChar > '9'))
				{
					return -1; // not a GS1 code
				}
				AI = AI * 10 + dataChar - '0';
				switch (AINDigits)
				{
				case 1:
					if (CheckTwoDigitsAI(AI, maxDataFieldLength, maxVariableDataFieldLength) != -4)
					{
						if (maxDataFieldLength.value == 0)
						{
							// From here both names refer to the variable-maximum holder, so the
							// length check in the variable state reads the variable limit.
							maxDataFieldLength = maxVariableDataFieldLength;
							state = CV_COPY_VARABLE_LENGTH_DATA_FIELD;
						}
						else
						{
							state = CV_COPY_FIX_LENGTH_DATA_FIELD;
						}
					}
					break;
				case 2:
					if (CheckThreeDigitsAI(AI, maxDataFieldLength, maxVariableDataFieldLength) != -4)
					{
						if (maxDataFieldLength.value == 0)
						{
							maxDataFieldLength = maxVariableDataFieldLength;
							state = CV_COPY_VARABLE_LENGTH_DATA_FIELD;
						}
						else
						{
							state = CV_COPY_FIX_LENGTH_DATA_FIELD;
						}
					}
					break;
				case 3:
					if (CheckFourDigitsAI(AI, maxDataFieldLength, maxVariableDataFieldLength) != -4)
					{
						if (maxDataFieldLength.value == 0)
						{
							maxDataFieldLength = maxVariableDataFieldLength;
							state = CV_COPY_VARABLE_LENGTH_DATA_FIELD;
						}
						else
						{
							state = CV_COPY_FIX_LENGTH_DATA_FIELD;
						}
					}
					else
					{
						// The four digits count as data, so the increment below leaves no AI digits.
						AI = -1;
						state = CV_COPY_UNKNOWN_DATA_FIELD;
						AINDigits = -1;
						dataFieldLength = 4;
					}
					break;
				}
				AINDigits++;
				break;

			case CV_COPY_FIX_LENGTH_DATA_FIELD:
				// FNC1 inside a fixed-length field is accepted only for the date AIs 11, 12, 13,
				// 15 and 17. The field is cut short and later padded with zeros; for example, AI
				// 17 followed by "2412" and FNC1 keeps 4 of its 6 characters.
				if (dataChar == GS1Content.FNC1) // GS special character
				{
					switch (AI)
					{
					case 11:
					case 12:
					case 13:
					case 15:
					case 17:
						break;

					default:
						return GS1Content.CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE;
					}
					pAppendZeros.value = 1;
					state = CV_ADD_APPLICATION_IDENTIFIER;
					break;
				}
				dataFieldLength++;
				// When the fixed part is complete and the AI has a variable tail, maxDataFieldLength
				// becomes the total maximum. Example: AI 421 allows 3 + 9 = 12 characters.
				if (dataFieldLength == maxDataFieldLength.value)
				{
					if (maxVariableDataFieldLength.value != 0)
					{
						maxDataFieldLength.value = maxVariableDataFieldLength.value + dataFieldLength;
						state = CV_COPY_VARABLE_LENGTH_DATA_FIELD;
					}
					else
					{
						state = CV_ADD_APPLICATION_IDENTIFIER;
					}
				}
				break;

			case CV_COPY_VARABLE_LENGTH_DATA_FIELD:
				if (dataChar == GS1Content.FNC1) // GS special character
				{
					state = CV_ADD_APPLICATION_IDENTIFIER;
				}
				else
				{
					// The check runs before counting, so a field of exactly the maximum length is
					// accepted and one more character is rejected.
					if (dataFieldLength >= maxDataFieldLength.value)
					{
						return GS1Content.CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE;
					}
					dataFieldLength++;
				}
				break;

			case CV_COPY_UNKNOWN_DATA_FIELD:
				if (dataChar == GS1Content.FNC1) // GS special character
				{
					state = CV_ADD_APPLICATION_IDENTIFIER;
				}
				else
				{
					// No way to verify the data field, just assume that there is
					// the next AI start
					dataFieldLength++;
				}
				break;
			}
		}
		// Input that ends without a terminating FNC1 is judged here. Stopping inside the AI digits
		// is invalid, and a short fixed field is allowed and zero-padded only for the date AIs.
		// Variable and unknown fields simply end with the data.
		switch (state)
		{
		case CV_START_APPLICATION_IDENTIFIER:
			return GS1Content.CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE;
		case CV_COPY_FIX_LENGTH_DATA_FIELD:
			if (dataFieldLength < maxDataFieldLength.value)
			{
				switch (AI)
				{
				case 11:
				case 12:
				case 13:
				case 15:
				case 17:
					break;
				default:
					return GS1Content.CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE;
				}
				pAppendZeros.value = 1;
			}
			break;
		default:
			break;
		}

		pAI.value = AI;
		pAINDigits.value = AINDigits;
		pDataFieldLength.value = dataFieldLength;
		pMaxDataFieldLength.value = maxDataFieldLength.value;

		return 0; // no error
	}

	/**
	 * Parses the element at position, appends it to pAIVector, and recurses on the bytes after it
	 * until they are used up or an error occurs. Elements appended before a failure stay in the
	 * vector. The recursion depth grows with the number of elements.
	 */
	private static int GS1CodeParser(byte[] pGS1Code, int position, Vector pAIVector) {

		MutableInt pAI = new MutableInt(0);
		MutableInt pAINDigits = new MutableInt(0);
		MutableInt pDataFieldLength = new MutableInt(0);
		MutableInt pMaxDataFieldLength = new MutableInt(0);
		MutableInt pAppendZeros = new MutableInt(0);
		
		int error = 0;
		int i = position;

		if ((pGS1Code == null) || (i >= pGS1Code.length))
		{
			return GS1Content.CV_GS1_PARSER_ERROR_ARGUMENT_NULL;
		}
		
		// A field ended by FNC1 is measured without the separator, so the next call starts on that
		// separator and skips it here.
		if (pGS1Code[i] == GS1Content.FNC1)
		{
			i++;
		}
		
		error = getAIIndex(pGS1Code, i, pAI, pAINDigits, pDataFieldLength, pMaxDataFieldLength, pAppendZeros);
		  if (error == 0)
		  {
			  // The value starts after the AI digits. For an unknown four-digit prefix AINDigits
			  // is 0, so those digits become part of the value.
			  String value = new String(pGS1Code, i + pAINDigits.value, pDataFieldLength.value);
		    
		    if (pAppendZeros.value == 1)
		    {
		        // Pads a shortened date field with '0' up to its fixed length; for example, 4 of 6
		        // characters get two zeros, so "2412" becomes "241200".
		        int ii = pMaxDataFieldLength.value - pDataFieldLength.value;
		        while (ii > 0)
		        {
		        	value += '0';
		        	ii--;
		        }
		    }
		    pAIVector.insertElementAt(new GS1Content.CVGS1AI(pAI.value, value), pAIVector.size());
		    // Recurses only while bytes remain after this element. A lone trailing FNC1 still
		    // causes one more call, which skips the separator and then returns the EOF error from
		    // getAIIndex.
		    if ((pAINDigits.value + pDataFieldLength.value) < (pGS1Code.length - i))
		    {
		      error = GS1CodeParser(pGS1Code, i + pAINDigits.value + pDataFieldLength.value, pAIVector);
		    }
		  }

		  return error;
		}

	/**
	 * Returns null unless the raw bytes exist, are non-empty, begin with FNC1 and parse without
	 * error. The string value is never read.
	 */
	public static GS1Content parse(Content content) {
		byte[] rawData;
		
   		//  (char)0XE8 is the special character for GS1 codes i.e.the GS group separator( FNC1)
        if (((rawData = content.getRawBytes()) != null) && (rawData.length > 0) && (rawData[0] == GS1Content.FNC1))
        {
        	int error = 0;
			
			Vector AIVector = new Vector();
			// Position 0 holds the leading FNC1, which GS1CodeParser skips.
			error = GS1CodeParser(rawData, 0, AIVector);
			
			if (error == 0)
			{
					return new GS1Content(rawData, AIVector);
			}
		}
			
		return null;
	}
}
