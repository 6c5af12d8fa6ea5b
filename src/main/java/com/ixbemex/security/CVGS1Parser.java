package com.ixbemex.security;

import java.util.Enumeration;
import java.util.Vector;

public class CVGS1Parser
{
	/**
	 * Status codes of the public parse methods; the Check*DigitsAI helpers return 0 or UNKNOWN
	 * instead.
	 */
	public static final byte CV_GS1_PARSER_ERROR_NONE				= 0;
	public static final byte CV_GS1_PARSER_ERROR_ARGUMENT_NULL		= -1;
	public static final byte CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE	= -2;
	public static final byte CV_GS1_PARSER_ERROR_NO_MEMORY			= -3;
	public static final byte CV_GS1_PARSER_ERROR_NOT_FOUND			= -4;
	public static final byte CV_GS1_PARSER_ERROR_EOF				= -5;

	//	Application Identifiers
	public static final int SSCC							= 0;	//SSCC
	public static final int GTIN							= 1;	//GTIN
	public static final int GTIN_CONTAINED					= 2;	//GTIN contained in a Logistic Unit
	public static final int PRODUCTION_DATE					= 11;	//Production date  (YYMMDD)
	public static final int DUE_DATE						= 12;	//Due date (for payment) (YYMMDD)
	public static final int PACKAGING_DATE					= 13;	//Packing date  (YYMMDD)
	public static final int BEST_BEFORE_DATE				= 15;	//Best before date (YYMMDD)
	public static final int EXPIRATION_DATE					= 17;	//Expiration date  (YYMMDD)
	public static final int BATCH							= 10;	//Batch or lot number
	public static final int SERIAL_NUMBER					= 21;	//Serial number
	public static final int VARIANT_NUMBER					= 20;	//Product variant
	public static final int COUNT_OF_ITEMS					= 30;	//Number of items and trade measure units included in a Logistic Unit  (making up a homogeneous or mixed product)
	public static final int SECONDARY_DATA					= 22;	//Secondary data within Logistic Unit
	public static final int COUNT_TRADE_ITEMS				= 37;	//Number of trade measure units included in a Logistic Unit
	
	public static final int ADDITIONAL_ITEM_IDENTIFICATION	= 240;	//Additional item identification
	public static final int CUSTOMER_PART_NUMBER			= 241;	//Customer part number
	public static final int VARIATION_NUMBER				= 242;	//Variation Number
	
	public static final int SECODARY_SERIAL_NUMBER			= 250;	//Secondary Serial Number
	public static final int REFERENCE_SOURCE				= 251;	//Reference To The Source Entity
	public static final int GDTI							= 253;	//GDTI (Global Document Type Identifier)
	public static final int GLN_EXTENSION					= 254;	//GLN Extension Component
	
	public static final int PURCHASE_ORDER_NUMBER			= 400;	//Purchase order number
	public static final int CONSIGNMENT_NUMBER				= 401;	//Consignment number
	public static final int SHIPMENT_NUMBER					= 402;	//Shipment Number
	public static final int ROUTING_CODE					= 403;	//Routing code
	
	public static final int SHIP_TO							= 410;	//Ship to - Deliver to GLN
	public static final int BILL_TO							= 411;	//Bill to - Invoice to GLN
	public static final int PURCHASED_GLOBAL_LOCATION_NUMBER= 412;	//Purchased from GLN
	public static final int FORWARD_GLOBAL_LOCATION_NUMBER	= 413;	//Forward GLN.
	public static final int PHYSICAL_LOCATION				= 414;	//GLN Of The Physical Location
	public static final int GLNIP							= 415;	//GLN of the information provider

	public static final int SHIP_TO_SINGLE					= 420;	//Ship To - Deliver To Postal Code Single
	public static final int SHIP_TO_ISO_CODE				= 421;	//Ship to - Deliver to postal code within a single postal authority
	public static final int COUNTRY_ORIGIN					= 422;	//Country Of Origin
	public static final int COUNTRY_INITIAL					= 423;	//Country Of Initial Processing
	public static final int COUNTRY_PROCESSING				= 424;	//Country Of Processing
	public static final int COUNTRY_DISASSEMBLY				= 425;	//Country Of Disassembly
	public static final int COUNTRY_COVERING				= 426;	//Country Covering Full Process Chain

	public static final int AMOUNT_PAYABLE_LOCAL			= 390;	//Amount Payable Local Currency
	public static final int AMOUNT_PAYABLE_ISO				= 391;	//Amount Payable ISO Currency
	public static final int AMOUNT_PAYABLE_SINGLE_VMTI		= 392;	//Amount Payable Single Monetary Area VMTI enabled
	public static final int AMOUNT_PAYABLE_ISO_VMTI		= 393;	//Amount Payable ISO Currency VMTI enabled

	public static final int NET_WEIGHT_KG_VMTI				= 310;	//Net Weight (kg) VMTI
	public static final int FIRST_DIMENTION_LENGTH_M		= 311;	//Length or 1st Dimension, Metres
	public static final int SECOND_DIMENTION_WIDTH_M		= 312;	//Width, diameter, or 2nd dimension, metres
	public static final int THIRD_DIMENTION_DEPTH_M			= 313;	//Depth, thickness, height, or 3rd dimension, metres
	public static final int AREA_VMTI						= 314;	//Area (square metres)  VMTI
	public static final int NET_VOLUME_LI_VMTI				= 315;	//Volume (litres) VMTI
	public static final int NET_VOLUME_M3_VMTI				= 316;	//Volume (cubic metres) VMTI
	
	public static final int NET_WEIGHT_PD_VMTI				= 320;	//Net Weight (pounds)
	public static final int FIRST_DIMENTION_LENGTH_IN_VMTI	= 321;	//Length or 1st Dimension, Inches
	public static final int FIRST_DIMENTION_LENGTH_FT_VMTI	= 322;	//Length or 1st Dimension, Feet
	public static final int FIRST_DIMENTION_LENGTH_YR_VMTI	= 323;	//Length or 1st Dimension, Yards
	public static final int SECOND_DIMENTION_WIDTH_IN_VMTI	= 324;	//Width, diameter, or 2nd dimension, Inches
	public static final int SECOND_DIMENTION_WIDTH_FT_VMTI	= 325;	//Width, diameter, or 2nd dimension, Feet 
	public static final int SECOND_DIMENTION_WIDTH_YR_VMTI	= 326;	//Width, diameter, or 2nd dimension, Yards 
	public static final int THIRD_DIMENTION_DEPTH_IN_VMTI	= 327;	//Depth, thickness, height, or 3rd dimension, Inches
	public static final int THIRD_DIMENTION_DEPTH_FT_VMTI	= 328;	//Depth, thickness, height, or 3rd dimension, Feet 
	public static final int THIRD_DIMENTION_DEPTH_YR_VMTI	= 329;	//Depth, thickness, height, or 3rd dimension, Yards 
	public static final int LOGISTIC_WEIGHT_KG				= 330;	//Logistic Weight Kg
	public static final int FIRST_DIMENTION_M				= 331;	//1st Dimension, Metres
	public static final int SECOND_DIMENTION_M				= 332;	//2nd Dimension, Metres
	public static final int THIRD_DIMENTION_M				= 333;	//3rd Dimension, Metres
	public static final int AREA							= 334;	//Area (square metres)
	public static final int LOGIC_VOLUME_LT					= 335;	//Logistic Volume Litres
	public static final int LOGIC_VOLUME_LT3				= 336;	//Logistic Volume Cubic Metres
	public static final int KILOGRAMS_SQUARE_METER			= 337;	//Kilograms per square metre
	public static final int LOGIC_WEIGHT_PD					= 340;	//Logistic Weight Pounds
	public static final int FIRST_DIMENTION_LENGTH_IN		= 341;	//1st DIM, Inches
	public static final int FIRST_DIMENTION_LENGTH_FT		= 342;	//1st DIM, Feet
	public static final int FIRST_DIMENTION_LENGTH_YR		= 343;	//1st DIM, Yards
	public static final int SECOND_DIMENTION_WIDTH_IN		= 344;	//2nd DIM, Inches
	public static final int SECOND_DIMENTION_WIDTH_FT		= 345;	//2nd DIM, Feet
	public static final int SECOND_DIMENTION_WIDTH_YR		= 346;	//2nd DIM, Yards
	public static final int THIRD_DIMENTION_DEPTH_IN		= 347;	//3rd DIM, Inches
	public static final int THIRD_DIMENTION_DEPTH_FT		= 348;	//3rd DIM, Feet
	public static final int THIRD_DIMENTION_DEPTH_YR		= 349;	//3rd DIM, Yards
	public static final int AREA_IN_VMTI					= 350;	//Area (square inches) VMTI
	public static final int AREA_FT_VMTI					= 351;	//Area (square feet) VMTI
	public static final int AREA_YR_VMTI					= 352;	//Area (square yards) VMTI
	public static final int AREA_IN							= 353;	//Area (square inches)
	public static final int AREA_FT							= 354;	//Area (square feet)
	public static final int AREA_YR							= 355;	//Area (square yards)
	public static final int NET_WEIGHT_TOC					= 356;	//Net weight(troy ounces)
	public static final int NET_WEIGHT_OC					= 357;	//Net weight (ounces)
	public static final int NET_VOLUME_QT					= 360;	//Net volume (quarts)
	public static final int NET_VOLUME_GL					= 361;	//Net volume (U.S.)
	public static final int LOGIC_VOLUME_QT					= 362;	//Logistic Volume (quarts)
	public static final int LOGIC_VOLUME_GL					= 363;	//Logistic Volume (U.S.)
	public static final int NET_VOLUME_IN					= 364;	//Net Volume (cubic inches)
	public static final int NET_VOLUME_FT					= 365;	//Net Volume (cubic feet)
	public static final int NET_VOLUME_YR					= 366;	//Net Volume (cubic yards)
	public static final int LOGIC_VOLUME_IN					= 367;	//Logistic Volume (cubic inches)
	public static final int LOGIC_VOLUME_FT					= 368;	//Logistic Volume (cubic feet)
	public static final int LOGIC_VOLUME_YR					= 369;	//Logistic Volume (cubic yards)

	public static final int MUTUALLY_AGREED				= 90;	//Mutually agreed between trading partners
	public static final int COMPANY_INTERNAL_1			= 91;	//Company internal information
	public static final int COMPANY_INTERNAL_2			= 92;	//Company internal information
	public static final int COMPANY_INTERNAL_3			= 93;	//Company internal information
	public static final int COMPANY_INTERNAL_4			= 94;	//Company internal information
	public static final int COMPANY_INTERNAL_5			= 95;	//Company internal information
	public static final int COMPANY_INTERNAL_6			= 96;	//Company internal information
	public static final int COMPANY_INTERNAL_7			= 97;	//Company internal information
	public static final int COMPANY_INTERNAL_8			= 98;	//Company internal information
	public static final int COMPANY_INTERNAL_9			= 99;	//Company internal information
	
	
	public static final int NATO_STOCK_NUMBER			= 7001;	//NATO Stock Number
	public static final int UN_ECE						= 7002;	//UN/ECE
	public static final int EXPIRATION_DATE_TIME		= 7003;	//Date/Time of dynamic product expiration	
	public static final int APROVAL_NUMBER_0			= 7030;	//Approval number of processor
	public static final int APROVAL_NUMBER_1			= 7031;	//Approval number of processor
	public static final int APROVAL_NUMBER_2			= 7032;	//Approval number of processor
	public static final int APROVAL_NUMBER_3			= 7033;	//Approval number of processor
	public static final int APROVAL_NUMBER_4			= 7034;	//Approval number of processor
	public static final int APROVAL_NUMBER_5			= 7035;	//Approval number of processor
	public static final int APROVAL_NUMBER_6			= 7036;	//Approval number of processor
	public static final int APROVAL_NUMBER_7			= 7037;	//Approval number of processor
	public static final int APROVAL_NUMBER_8			= 7038;	//Approval number of processor
	public static final int APROVAL_NUMBER_9			= 7039;	//Approval number of processor
	public static final int ROLL_PRODUCTS				= 8001;	//Roll Products (width, length core diameter, and direction)
	public static final int MOBILE_TELEPHONE			= 8002;	//Mobile Telephone Number
	public static final int GRAI						= 8003;	//GRAI (Global returnable asset identifier)
	public static final int GIAI						= 8004;	//GIAI (Global individual asset identifier)
	public static final int PRICE_UNIT					= 8005;	//Price Per Unit Of Measure
	public static final int IDENTIFICATION_COMPONENTS	= 8006;	//Identification of pieces of a trade item
	public static final int IBAN						= 8007;	//International Bank Account Number (IBAN)
	public static final int PRODUCTION_DATE_TIME		= 8008;	//Date/time of production
	public static final int GSRN						= 8018;	//GS1 Global Service Relation Number
	public static final int PAYMENT_SLIP_NUMBER			= 8020;	//The Payment Slip Reference Number
	public static final int GS1_128_0					= 8100;	//GS1-128 Coupon Extended Code-Numeric 1 Digit Offer code and 5 Digits Save Value
	public static final int GS1_128_1					= 8101;	//GS1-128 Coupon Extended Code-Numeric 1 Digit Offer code,5 Digits Save Value and NSC
	public static final int GS1_128_2					= 8102;	//GS1-128 Coupon Extended Code-Numeric Offer code


	/**
	 * Parser states of getAIIndex; CV_ADD_APPLICATION_IDENTIFIER means the current field is
	 * complete and stops the scan.
	 */
	private static final byte CV_START_APPLICATION_IDENTIFIER		= 1;
	private static final byte CV_ADD_APPLICATION_IDENTIFIER			= 5;
	private static final byte CV_COPY_FIX_LENGTH_DATA_FIELD			= 2;
	private static final byte CV_COPY_VARABLE_LENGTH_DATA_FIELD		= 3;
	private static final byte CV_COPY_UNKNOWN_DATA_FIELD			= 4;

	/**
	 * Both the no-match result of the Check*DigitsAI helpers and the ai reported for an
	 * unrecognized four-digit AI.
	 */
	public static final int UNKNOWN				= -1;
	/**
	 * Field separator. The cast keeps it a signed byte, so it compares equal to bytes read from
	 * the array.
	 */
	public static final byte FNC1				= (byte)0xe8;

	/**
	 * One parsed field. ai holds the AI as a number, so leading zeros are lost: "01" becomes 1 and
	 * "00" becomes 0.
	 */
	public static class CVGS1AI
	{
		public int ai;
		public String value;

		public CVGS1AI(int aai, String avalue)
		{
			ai = aai; value = avalue;
		}
	}

	/**
	 * Lets the helpers return several ints through their parameters.
	 */
	static private class MutableInt
	{
		public int value;

		public MutableInt(int avalue)
		{
			value = avalue;
		}
	}

	/**
	 * Looks up a two-digit AI. On a match it returns 0 and sets the fixed length, the variable
	 * length or both; otherwise it returns -1 (UNKNOWN) and writes nothing. Outputs are never
	 * cleared here, so they must hold 0 on entry: a nonzero max_data_field_length is what marks a
	 * field as fixed-length.
	 */
	static int CheckTwoDigitsAI(int ai_value, 
		MutableInt max_data_field_length,
		MutableInt max_variable_data_field_length)
	{
		int status = UNKNOWN;
		switch(ai_value)
		{
		case SSCC:
			{
				max_data_field_length.value = 18;
				status = 0;
				break;
			}
		case GTIN:
		case GTIN_CONTAINED:
			{	max_data_field_length.value = 14;
				status = 0;
				break;
			}
		
		case PRODUCTION_DATE:
		case DUE_DATE:
		case PACKAGING_DATE:
		case BEST_BEFORE_DATE:
		case EXPIRATION_DATE:
			{
				max_data_field_length.value = 6;
				status = 0;
				break;
			}
		case VARIANT_NUMBER:
			{
				max_data_field_length.value = 2;
				status = 0;
				break;
			}
		// Variable length only: up to 20 characters, ended by FNC1 or the end of input.
		case BATCH:
		case SERIAL_NUMBER:
			{
				max_variable_data_field_length.value = 20;
				status = 0;
			}
			break;
		case COUNT_OF_ITEMS:
		case COUNT_TRADE_ITEMS:
			{
				max_variable_data_field_length.value = 8;
				status = 0;
			}
			break;
			case MUTUALLY_AGREED:
			case COMPANY_INTERNAL_1:
			case COMPANY_INTERNAL_2:
			case COMPANY_INTERNAL_3:
			case COMPANY_INTERNAL_4:
			case COMPANY_INTERNAL_5:
			case COMPANY_INTERNAL_6:
			case COMPANY_INTERNAL_7:
			case COMPANY_INTERNAL_8:
			case COMPANY_INTERNAL_9:
			{
				max_variable_data_field_length.value = 30;
				status = 0;
			}
			break;
		case SECONDARY_DATA:
			{
				max_variable_data_field_length.value = 29;
				status = 0;
			}
			break;
		default:
			status = UNKNOWN;
		}
		return status;
	}

	/**
	 * Same contract as CheckTwoDigitsAI, for three-digit AIs; with no default case, status stays
	 * -1 on no match.
	 */
	static int CheckThreeDigitsAI(int ai_value, 
			MutableInt max_data_field_length,
			MutableInt max_variable_data_field_length)
	{
		int status = UNKNOWN;
		switch(ai_value)
		{
			case PURCHASE_ORDER_NUMBER:
			case CONSIGNMENT_NUMBER:
			case ROUTING_CODE:
			case ADDITIONAL_ITEM_IDENTIFICATION:
			case CUSTOMER_PART_NUMBER:
			case REFERENCE_SOURCE:
			case SECODARY_SERIAL_NUMBER:
				{
					max_variable_data_field_length.value = 30;
					status = 0;
				}
				break;
			case SHIPMENT_NUMBER:
				{
					max_data_field_length.value = 17;
					status = 0;
				}
				break;
			case VARIATION_NUMBER:
				{
					max_data_field_length.value = 6;
					status = 0;
				}
				break;
			// 13 fixed characters, then up to 17 more.
			case GDTI:
				{
					max_variable_data_field_length.value = 17;
					max_data_field_length.value = 13;
					status = 0;
				}
				break;
			case SHIP_TO:
			case BILL_TO:
			case PURCHASED_GLOBAL_LOCATION_NUMBER:
			case FORWARD_GLOBAL_LOCATION_NUMBER:
			case PHYSICAL_LOCATION:
			case GLNIP:					
				{
					max_data_field_length.value = 13;
					status = 0;
				}
				break;
			// 7 = the digit following the three-digit AI plus six value digits; "3102001234"
			// yields AI 310 with value "2001234".
			case NET_WEIGHT_KG_VMTI:
			case FIRST_DIMENTION_LENGTH_M :
			case SECOND_DIMENTION_WIDTH_M :
			case THIRD_DIMENTION_DEPTH_M :
			case AREA_VMTI :
			case NET_VOLUME_LI_VMTI :
			case NET_VOLUME_M3_VMTI :
			case NET_WEIGHT_PD_VMTI :
			case FIRST_DIMENTION_LENGTH_IN_VMTI :
			case FIRST_DIMENTION_LENGTH_FT_VMTI :
			case FIRST_DIMENTION_LENGTH_YR_VMTI :
			case SECOND_DIMENTION_WIDTH_IN_VMTI :
			case SECOND_DIMENTION_WIDTH_FT_VMTI :
			case SECOND_DIMENTION_WIDTH_YR_VMTI :
			case THIRD_DIMENTION_DEPTH_IN_VMTI :
			case THIRD_DIMENTION_DEPTH_FT_VMTI :
			case THIRD_DIMENTION_DEPTH_YR_VMTI :
			case LOGISTIC_WEIGHT_KG :
			case FIRST_DIMENTION_M :
			case SECOND_DIMENTION_M :
			case THIRD_DIMENTION_M :
			case AREA :
			case LOGIC_VOLUME_LT :
			case LOGIC_VOLUME_LT3 :
			case KILOGRAMS_SQUARE_METER :
			case LOGIC_WEIGHT_PD :
			case FIRST_DIMENTION_LENGTH_IN :
			case FIRST_DIMENTION_LENGTH_FT :
			case FIRST_DIMENTION_LENGTH_YR :
			case SECOND_DIMENTION_WIDTH_IN :
			case SECOND_DIMENTION_WIDTH_FT :
			case SECOND_DIMENTION_WIDTH_YR :
			case THIRD_DIMENTION_DEPTH_IN :
			case THIRD_DIMENTION_DEPTH_FT :
			case THIRD_DIMENTION_DEPTH_YR :
			case AREA_IN_VMTI :
			case AREA_FT_VMTI :
			case AREA_YR_VMTI :
			case AREA_IN :
			case AREA_FT :
			case AREA_YR :
			case NET_WEIGHT_TOC :
			case NET_WEIGHT_OC :
			case NET_VOLUME_QT :
			case NET_VOLUME_GL :
			case LOGIC_VOLUME_QT :
			case LOGIC_VOLUME_GL :
			case NET_VOLUME_IN :
			case NET_VOLUME_FT :
			case NET_VOLUME_YR :
			case LOGIC_VOLUME_IN :
			case LOGIC_VOLUME_FT :
			case LOGIC_VOLUME_YR :
				{
					max_data_field_length.value = 7;
					status = 0;
				}
				break;
			case GLN_EXTENSION:
				{
					max_variable_data_field_length.value = 20;
					status = 0;
				}
				break;
			// 3 fixed characters, then up to 9 more: at most 12.
			case SHIP_TO_ISO_CODE:
				{
					max_variable_data_field_length.value = 9;
					max_data_field_length.value = 3;
					status = 0;
				}
				break;
			case COUNTRY_ORIGIN:
			case COUNTRY_PROCESSING:
			case COUNTRY_DISASSEMBLY:
			case COUNTRY_COVERING:
				{	max_data_field_length.value = 3;
					status = 0;
				}
				break;
			// 3 fixed characters, then up to 12 more: at most 15.
			case COUNTRY_INITIAL:
				{
					max_variable_data_field_length.value = 12;
					max_data_field_length.value = 3;
					status = 0;
				}
				break;
			case SHIP_TO_SINGLE:
				{
					max_variable_data_field_length.value = 20;
					status = 0;
				}
				break;
			// 1 fixed character, then up to 15 more: at most 16 in total.
			case AMOUNT_PAYABLE_LOCAL:
			case AMOUNT_PAYABLE_SINGLE_VMTI:
				{
					max_variable_data_field_length.value = 15;
					max_data_field_length.value = 1;
					status = 0;
				}
				break;
			// 4 fixed characters, then up to 15 more: at most 19 in total.
			case AMOUNT_PAYABLE_ISO:
			case AMOUNT_PAYABLE_ISO_VMTI:
				{
					max_variable_data_field_length.value = 15;
					max_data_field_length.value = 4;
					status = 0;
				}
				break;
		}
		return status;
	}
	
	/**
	 * Same contract as CheckTwoDigitsAI, for four-digit AIs.
	 */
	static int CheckFourDigitsAI(int ai_value, 
			MutableInt max_data_field_length,
			MutableInt max_variable_data_field_length)
	{
		int status = UNKNOWN;
		switch(ai_value)
		{
			case NATO_STOCK_NUMBER:
			{
				max_data_field_length.value = 13;
				status = 0;
				break;
			}
			case PRICE_UNIT:
			case GS1_128_0:
			{
				max_data_field_length.value = 6;
				status = 0;
				break;
			}
		// 3 fixed characters, then up to 27 more: at most 30.
		case APROVAL_NUMBER_0:
		case APROVAL_NUMBER_1:
		case APROVAL_NUMBER_2:
		case APROVAL_NUMBER_3:
		case APROVAL_NUMBER_4:
		case APROVAL_NUMBER_5:
		case APROVAL_NUMBER_6:
		case APROVAL_NUMBER_7:
		case APROVAL_NUMBER_8:
		case APROVAL_NUMBER_9:
			{
				max_data_field_length.value = 3;
				max_variable_data_field_length.value = 27;
				status = 0;
				break;
			}
			case UN_ECE:
			case GIAI:
			case IBAN:
				{
					max_variable_data_field_length.value = 30;
					status = 0;
				}
				break;
			case EXPIRATION_DATE_TIME:
			{
				max_data_field_length.value = 12;
				status = 0;
				break;
			}
			case GSRN:
				{
					max_data_field_length.value = 18;
					status = 0;
					break;
				}
			case ROLL_PRODUCTS:
				{	max_data_field_length.value = 14;
					status = 0;
					break;
				}				
			case MOBILE_TELEPHONE:
				{
					max_variable_data_field_length.value = 20;
					status = 0;
				}
				break;
			case GS1_128_2:
			{
				max_data_field_length.value = 2;
				status = 0;
				break;
			}
			case GS1_128_1:
			{
				max_data_field_length.value = 10;
				status = 0;
				break;
			}
			case PAYMENT_SLIP_NUMBER:
			{
				max_variable_data_field_length.value = 25;
				status = 0;
				break;
			}
		// 8 fixed characters, then up to 4 more: at most 12.
		case PRODUCTION_DATE_TIME:
			{
				max_variable_data_field_length.value = 4;
				max_data_field_length.value = 8;
				status = 0;
				break;
			}
		// 14 fixed characters, then up to 16 more: at most 30.
		case GRAI:
			{
				max_variable_data_field_length.value = 16;
				max_data_field_length.value = 14;
				status = 0;
				break;
			}			
			case IDENTIFICATION_COMPONENTS:
			{
				max_data_field_length.value = 18;
				status = 0;
				break;
			}
		}
		return status;
	}
	/**
	 * Scans one AI and its data field starting at code_current_position, with no FNC1 in front.
	 * Returns the AI, its digit count, the data length and its limit through the MutableInts; the
	 * caller advances by aiNDigits + dataFieldLength. appendZeros is 1 when a short date field
	 * must be padded.
	 */
	static private int getAIIndex(byte[] gs1_code, int code_current_position, MutableInt aiValue, MutableInt aiNDigits, MutableInt dataFieldLength, MutableInt maxDataFieldLength, MutableInt appendZeros)
	{
		int ai_current_position = 0;
		int ai_value = 0;
		int data_field_length = 0;
		int parser_state = CV_START_APPLICATION_IDENTIFIER;
		int c_current_position = code_current_position;
		MutableInt max_data_field_length = new MutableInt(0);
		MutableInt max_variable_data_field_length = new MutableInt(0);
		// Outputs are cleared before the argument checks, so they read 0 after any error.
		maxDataFieldLength.value = 0; dataFieldLength.value = 0; appendZeros.value = 0;
		aiValue.value = 0;	
		if(gs1_code == null)
			return CV_GS1_PARSER_ERROR_ARGUMENT_NULL;
		if(code_current_position >= gs1_code.length)
			return CV_GS1_PARSER_ERROR_EOF;
		// The loop ends once a field is complete or the input runs out. A terminating FNC1 is
		// consumed here but never counted, so the caller lands on it next.
		while((c_current_position < gs1_code.length) && (parser_state != CV_ADD_APPLICATION_IDENTIFIER))
		{
			byte ch = gs1_code[c_current_position ++];
			switch(parser_state)
			{
				case CV_START_APPLICATION_IDENTIFIER:
				{
					// Any non-digit, including FNC1, where an AI digit is expected makes the code
					// invalid.
					if((ch < '0') || (ch > '9'))
						return CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE;
					ai_value *= 10;
					ai_value += (ch - '0');
					// The tables are tried after the 2nd, 3rd and 4th digit, and the first match
					// ends the AI. A three-digit AI is only found when its first two digits are no
					// two-digit AI; "240" is reached because 24 is not one.
					switch(ai_current_position)
					{
					case 1:
						if(CheckTwoDigitsAI(ai_value, max_data_field_length, max_variable_data_field_length) != UNKNOWN)
						{
							if(max_data_field_length.value != 0)
								parser_state = CV_COPY_FIX_LENGTH_DATA_FIELD;
							else
							{
								// From here both names refer to the same MutableInt, so the
								// variable-length limit is what the loop checks and what
								// maxDataFieldLength reports at the end.
								max_data_field_length =  max_variable_data_field_length;
								parser_state = CV_COPY_VARABLE_LENGTH_DATA_FIELD;
							}
						}
						break;
					case 2:
						if(CheckThreeDigitsAI(ai_value, max_data_field_length, max_variable_data_field_length) != UNKNOWN)
						{
							if(max_data_field_length.value != 0)
								parser_state = CV_COPY_FIX_LENGTH_DATA_FIELD;
							else
							{
								max_data_field_length =  max_variable_data_field_length;
								parser_state = CV_COPY_VARABLE_LENGTH_DATA_FIELD;
							}
						}	
						break;
					case 3:
						{
							if(CheckFourDigitsAI(ai_value, max_data_field_length, max_variable_data_field_length) != UNKNOWN)
							{
								if(max_data_field_length.value != 0)
									parser_state = CV_COPY_FIX_LENGTH_DATA_FIELD;
								else
								{
									max_data_field_length =  max_variable_data_field_length;
									parser_state = CV_COPY_VARABLE_LENGTH_DATA_FIELD;
								}
							}
							else
							{
								// unknown AI: the digits read so far are counted into the data field
								parser_state = CV_COPY_UNKNOWN_DATA_FIELD;
								ai_value = UNKNOWN;
								// With this reset and the increment below, aiNDigits comes out as
								// 0 and ai_value as UNKNOWN; the field then runs to the next FNC1
								// or the end of input, with no length limit.
								data_field_length = 4;
								ai_current_position = -1;
							}
						}
						break;
					}
					// The increment comes after the lookup, so position 1 means two digits have
					// been read; on success aiNDigits is 2, 3 or 4.
					ai_current_position++;
					break;
				}
				case CV_COPY_UNKNOWN_DATA_FIELD:
				{
					if(ch == FNC1)
						parser_state = CV_ADD_APPLICATION_IDENTIFIER;
					else
						data_field_length++;
					break;
				}
				case CV_COPY_FIX_LENGTH_DATA_FIELD:
				{
					// Only the date AIs may end before their 6 characters, and the caller pads
					// them with zeros. An FNC1 inside any other fixed field is invalid.
					if(ch == FNC1)
					{
						parser_state = CV_ADD_APPLICATION_IDENTIFIER;
						switch(ai_value)
						{
						case EXPIRATION_DATE:
						case DUE_DATE:
						case BEST_BEFORE_DATE:
						case PRODUCTION_DATE:
						case PACKAGING_DATE:
							{
								appendZeros.value = 1;
							}
							break;
						default:
							return CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE;
						}
					}
					else
					{
						data_field_length++;
						if(data_field_length == max_data_field_length.value)
						{
							if(max_variable_data_field_length.value != 0)
							{
								// The variable part continues the same count, so the limit becomes
								// fixed plus variable length; for GDTI (253), 13 fixed characters
								// raise it to 13 + 17 = 30.
								max_data_field_length.value = max_variable_data_field_length.value + data_field_length;
								parser_state = CV_COPY_VARABLE_LENGTH_DATA_FIELD;
							}
							else
								parser_state = CV_ADD_APPLICATION_IDENTIFIER;
						}
					}
					break;
				}
				case CV_COPY_VARABLE_LENGTH_DATA_FIELD:
				{
					if(ch == FNC1)
						parser_state = CV_ADD_APPLICATION_IDENTIFIER;
					else
						if(data_field_length < max_data_field_length.value)
							data_field_length++;
						else
							return CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE;
					break;
				}
			}
		}
		// The input ended while AI digits were still being read.
		if(parser_state == CV_START_APPLICATION_IDENTIFIER)
			return CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE; 
		// Input that ends inside a fixed field follows the same rule as an early FNC1.
		if(parser_state == CV_COPY_FIX_LENGTH_DATA_FIELD)
		{
			if(data_field_length < max_data_field_length.value)
			{
				switch(ai_value)
				{
				case EXPIRATION_DATE:
				case DUE_DATE:
				case BEST_BEFORE_DATE:
				case PRODUCTION_DATE:
				case PACKAGING_DATE:
					{
						appendZeros.value = 1;
					}
					break;
				default:
					return CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE;
				}
			}
		}
		aiValue.value = ai_value;
		aiNDigits.value = ai_current_position;
		dataFieldLength.value = data_field_length;
		maxDataFieldLength.value = max_data_field_length.value;
		return CV_GS1_PARSER_ERROR_NONE;
	}

 /**
  * Parses the field at code_current_position, appends it to applications and recurses for the
  * rest, one call per field. The returned status is that of the deepest call, and fields appended
  * before an error stay in the vector. A null array or a start at or past the end returns
  * CV_GS1_PARSER_ERROR_ARGUMENT_NULL. An FNC1 as the last byte after a known AI's field leads to a
  * final call that returns CV_GS1_PARSER_ERROR_EOF.
  */
 public static int GS1CodeParser(byte[] gs1_code,int code_current_position, Vector applications)
	 {
		MutableInt ai_value = new MutableInt(0);
		MutableInt ai_n_digits = new MutableInt(0);
		MutableInt data_field_length = new MutableInt(0);
		MutableInt max_data_field_length = new MutableInt(0);
		MutableInt append_zeros = new MutableInt(0);
		 
		int current_position = code_current_position;
		int status = CV_GS1_PARSER_ERROR_ARGUMENT_NULL;
		
		if(gs1_code != null)
			if(current_position < gs1_code.length)
			{
				// Only one leading FNC1 is skipped; a second one in a row is not a digit and
				// getAIIndex reports an invalid code.
				if(gs1_code[current_position] == FNC1)
					current_position++;	
				status = getAIIndex(gs1_code, current_position, ai_value, ai_n_digits, data_field_length, max_data_field_length, append_zeros);
				if(status == CV_GS1_PARSER_ERROR_NONE)
				{
					// The value starts right after the AI digits; a terminating FNC1 is never
					// counted in data_field_length, so it is not part of the value.
					String value = new String(gs1_code, current_position + ai_n_digits.value, data_field_length.value);
					if(append_zeros.value == 1)
					{
						// Pads to the full length, e.g. AI 15 with "2512" before an FNC1: 6 - 4 =
						// 2 zeros give "251200".
						for(int count =  max_data_field_length.value - data_field_length.value; count > 0; count--)
							value = value.concat("0");
					}
					// Appends, so fields keep the order in which they appear in the code.
					applications.insertElementAt(new CVGS1AI(ai_value.value,  value), applications.size());
					// More bytes remain after this field, possibly starting with the FNC1 that
					// ended it; the next call skips that FNC1 at the top.
					if((ai_n_digits.value + data_field_length.value) < gs1_code.length - current_position)
					{
						status = GS1CodeParser(gs1_code, current_position + ai_n_digits.value + data_field_length.value, applications);
					}
				}
			}
		return status;
	}
 /*
 return int status of parsing
 return StringBuffer message with application identifiers and value (ex: (90)TEST)
 */
public static int GS1CodeParserString(byte[] gs1_code, StringBuffer applications)
{
	 Vector elements = new Vector();
	 // Always starts at offset 0; whatever was collected is appended even when status reports an
	 // error.
	 int status = GS1CodeParser(gs1_code, 0, elements);
	 for(Enumeration enumElements = elements.elements(); enumElements.hasMoreElements();)
	 {
		 CVGS1AI element =  (CVGS1AI)enumElements.nextElement();
		 // The AI is printed as a number, e.g. "0112345678901231" gives "(1)12345678901231".
		 applications.append("(" + element.ai + ")");
		 applications.append(element.value);
	 }
	 return status;
}

/**
 * Appends to out_value the value of the first field whose AI equals ai, scanning field by field
 * from code_current_position. With out_value null, a match only reports CV_GS1_PARSER_ERROR_NONE.
 * If the last field does not match either, the result is CV_GS1_PARSER_ERROR_NOT_FOUND; a parse
 * error on the way is returned instead.
 */
public static int GS1AIValue(byte[] gs1_code, int code_current_position, int ai, StringBuffer out_value)
{
	MutableInt ai_value = new MutableInt(0);
	MutableInt ai_n_digits = new MutableInt(0);
	MutableInt data_field_length = new MutableInt(0);
	MutableInt max_data_field_length = new MutableInt(0);
	MutableInt append_zeros = new MutableInt(0);

	int current_position = code_current_position;
	int status = CV_GS1_PARSER_ERROR_ARGUMENT_NULL;
	
	if(gs1_code != null)
		if(current_position < gs1_code.length)
		{
			if(gs1_code[current_position] == FNC1)
				current_position++;	
			status = getAIIndex(gs1_code, current_position, ai_value, ai_n_digits, data_field_length, max_data_field_length, append_zeros);
			if(status == CV_GS1_PARSER_ERROR_NONE)
			{
				// An unknown four-digit AI is reported as UNKNOWN, so passing UNKNOWN as ai
				// matches the first such field.
				if(ai == ai_value.value)
				{
					if(out_value != null)
					{
						String value = new String(gs1_code, current_position + ai_n_digits.value, data_field_length.value);
						if(append_zeros.value == 1)
						{
							for(int count =  max_data_field_length.value - data_field_length.value; count > 0; count--)
								value = value.concat("0");
						}
						out_value.append(value);
					}
					else
						status = CV_GS1_PARSER_ERROR_NONE;
				}
				else
					if((ai_n_digits.value + data_field_length.value) < gs1_code.length - current_position)
					{
						// Same advance as in GS1CodeParser; a separating FNC1 is skipped at the
						// top of the next call.
						status = GS1AIValue(gs1_code, current_position + ai_n_digits.value + data_field_length.value, ai, out_value);
					}
					else
						status = CV_GS1_PARSER_ERROR_NOT_FOUND;
			}
		}
	return status;}
}
