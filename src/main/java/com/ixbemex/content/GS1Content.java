/*
 * Holds a GS1 code's raw bytes together with a Vector of CVGS1AI pairs, each an application
 * identifier number and its text value. getGS1AIValue looks up one identifier,
 * getGS1CodeParserString renders every pair in bracket form, and both report through the
 * CV_GS1_PARSER_ERROR codes rather than exceptions. toXml and fromXml add a "GS1Content" child to
 * the Content XML with one "app" node per pair, keeping list order. The long run of int constants
 * names GS1 application identifiers by number, for use as the ai argument.
 */
package com.ixbemex.content;

import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * Holds a GS1 code together with its application identifiers and values.
 */

public final class GS1Content extends Content {

	/**
	 * Pairs an application identifier, stored as a plain int so leading zeros such as those in
	 * "01" are not kept, with its value text.
	 */
	public static class CVGS1AI {
		public int ai;
		public String value;

		public CVGS1AI(int ai, String value) {
			this.ai = ai;
			this.value = value;
		}
	}

	/**
	 * Status codes for the lookup methods: zero for success, negative for failure; in this class
	 * only NONE and NOT_FOUND are ever returned.
	 */
	public static final byte CV_GS1_PARSER_ERROR_NONE = 0;
	public static final byte CV_GS1_PARSER_ERROR_ARGUMENT_NULL = -1;
	public static final byte CV_GS1_PARSER_ERROR_INVALIDE_GS1_CODE = -2;
	public static final byte CV_GS1_PARSER_ERROR_NO_MEMORY = -3;
	public static final byte CV_GS1_PARSER_ERROR_NOT_FOUND = -4;
	public static final byte CV_GS1_PARSER_ERROR_EOF = -5;

	/** FNC1 (Function Code 1) */
	public static final byte FNC1 = -24;

	/**
	 * Expected to hold only CVGS1AI elements: every reader casts each element to that type, so
	 * anything else causes a ClassCastException. It may be null, which the lookup methods treat
	 * like an empty list.
	 */
	private Vector applications;

	/**
	 * The identifier constants use the numeric value of each application identifier, so SSCC is 0
	 * and GTIN is 1 where GS1 writes them as "00" and "01".
	 */
	public static final int UNKNOWN = -1;
	public static final int SSCC = 0;
	public static final int GTIN = 1;
	public static final int GTIN_CONTAINED = 2;
	public static final int BATCH = 10;
	public static final int SERIAL_NUMBER = 21;
	public static final int VARIANT_NUMBER = 20;
	public static final int SECONDARY_DATA = 22;
	public static final int PRODUCTION_DATE = 11;
	public static final int DUE_DATE = 12;
	public static final int PACKAGING_DATE = 13;
	public static final int BEST_BEFORE_DATE = 15;
	public static final int EXPIRATION_DATE = 17;
	public static final int NET_WEIGHT_KG_VMTI = 310;
	public static final int AREA_VMTI = 314;
	public static final int NET_VOLUME_LI_VMTI = 315;
	public static final int NET_VOLUME_M3_VMTI = 316;
	public static final int COUNT_OF_ITEMS = 30;
	public static final int LOGISTIC_WEIGHT_KG = 330;
	public static final int FIRST_DIMENTION_M = 331;
	public static final int SECOND_DIMENTION_M = 332;
	public static final int THIRD_DIMENTION_M = 333;
	public static final int AREA = 334;
	public static final int LOGIC_VOLUME_LT = 335;
	public static final int LOGIC_VOLUME_LT3 = 336;
	public static final int KILOGRAMS_SQUARE_METER = 337;
	public static final int LOGIC_WEIGHT_PD = 340;
	public static final int FIRST_DIMENTION_LENGTH_IN = 341;
	public static final int FIRST_DIMENTION_LENGTH_FT = 342;
	public static final int FIRST_DIMENTION_LENGTH_YR = 343;
	public static final int SECOND_DIMENTION_WIDTH_IN = 344;
	public static final int SECOND_DIMENTION_WIDTH_FT = 345;
	public static final int SECOND_DIMENTION_WIDTH_YR = 346;
	public static final int THIRD_DIMENTION_DEPTH_IN = 347;
	public static final int THIRD_DIMENTION_DEPTH_FT = 348;
	public static final int THIRD_DIMENTION_DEPTH_YR = 349;
	public static final int AREA_IN_VMTI = 350;
	public static final int AREA_FT_VMTI = 351;
	public static final int AREA_YR_VMTI = 352;
	public static final int AREA_IN = 353;
	public static final int AREA_FT = 354;
	public static final int AREA_YR = 355;
	public static final int NET_WEIGHT_TOC = 356;
	public static final int NET_WEIGHT_OC = 357;
	public static final int NET_VOLUME_QT = 360;
	public static final int NET_VOLUME_GL = 361;
	public static final int LOGIC_VOLUME_QT = 362;
	public static final int LOGIC_VOLUME_GL = 363;
	public static final int NET_VOLUME_IN = 364;
	public static final int NET_VOLUME_FT = 365;
	public static final int NET_VOLUME_YR = 366;
	public static final int LOGIC_VOLUME_IN = 367;
	public static final int LOGIC_VOLUME_FT = 368;
	public static final int LOGIC_VOLUME_YR = 369;
	public static final int AMOUNT_PAYABLE_LOCAL = 390;
	public static final int AMOUNT_PAYABLE_ISO = 391;
	public static final int AMOUNT_PAYABLE_SINGLE_VMTI = 392;
	public static final int AMOUNT_PAYABLE_ISO_VMTI = 393;
	public static final int COUNT_TRADE_ITEMS = 37;
	public static final int SECODARY_SERIAL_NUMBER = 250;
	public static final int REFERENCE_SOURCE = 251;
	public static final int GDTI = 253;
	public static final int GLN_EXTENSION = 254;
	public static final int CUSTOMER_PART_NUMBER = 241;
	public static final int ADDITIONAL_ITEM_IDENTIFICATION = 240;
	public static final int VARIATION_NUMBER = 242;
	public static final int FIRST_DIMENTION_LENGTH_M = 311;
	public static final int SECOND_DIMENTION_WIDTH_M = 312;
	public static final int THIRD_DIMENTION_DEPTH_M = 313;
	public static final int FIRST_DIMENTION_LENGTH_IN_VMTI = 321;
	public static final int FIRST_DIMENTION_LENGTH_FT_VMTI = 322;
	public static final int FIRST_DIMENTION_LENGTH_YR_VMTI = 323;
	public static final int SECOND_DIMENTION_WIDTH_IN_VMTI = 324;
	public static final int SECOND_DIMENTION_WIDTH_FT_VMTI = 325;
	public static final int SECOND_DIMENTION_WIDTH_YR_VMTI = 326;
	public static final int THIRD_DIMENTION_DEPTH_IN_VMTI = 327;
	public static final int THIRD_DIMENTION_DEPTH_FT_VMTI = 328;
	public static final int THIRD_DIMENTION_DEPTH_YR_VMTI = 329;
	public static final int NET_WEIGHT_PD_VMTI = 320;
	public static final int ROUTING_CODE = 403;
	public static final int SHIPMENT_NUMBER = 402;
	public static final int PURCHASE_ORDER_NUMBER = 400;
	public static final int SHIP_TO = 410;
	public static final int BILL_TO = 411;
	public static final int PURCHASED_GLOBAL_LOCATION_NUMBER = 412;
	public static final int FORWARD_GLOBAL_LOCATION_NUMBER = 413;
	public static final int PHYSICAL_LOCATION = 414;
	public static final int GLNIP = 415;
	public static final int SHIP_TO_SINGLE = 420;
	public static final int SHIP_TO_ISO_CODE = 421;
	public static final int COUNTRY_ORIGIN = 422;
	public static final int COUNTRY_INITIAL = 423;
	public static final int COUNTRY_PROCESSING = 424;
	public static final int COUNTRY_DISASSEMBLY = 425;
	public static final int COUNTRY_COVERING = 426;
	public static final int MUTUALLY_AGREED = 90;
	public static final int COMPANY_INTERNAL_1 = 91; // 91-99
	public static final int COMPANY_INTERNAL_2 = 92;
	public static final int COMPANY_INTERNAL_3 = 93;
	public static final int COMPANY_INTERNAL_4 = 94;
	public static final int COMPANY_INTERNAL_5 = 95;
	public static final int COMPANY_INTERNAL_6 = 96;
	public static final int COMPANY_INTERNAL_7 = 97;
	public static final int COMPANY_INTERNAL_8 = 98;
	public static final int COMPANY_INTERNAL_9 = 99;
	public static final int CONSIGNMENT_NUMBER = 401;
	public static final int IDENTIFICATION_COMPONENTS = 8006;
	public static final int GS1_128_0 = 8100;
	public static final int GS1_128_1 = 8101;
	public static final int GS1_128_2 = 8102;
	public static final int GRAI = 8003;
	public static final int GIAI = 8004;
	public static final int ROLL_PRODUCTS = 8001;
	public static final int MOBILE_TELEPHONE = 8002;
	public static final int PRODUCTION_DATE_TIME = 8008;
	public static final int PRICE_UNIT = 8005;
	public static final int IBAN = 8007;
	public static final int PAYMENT_SLIP_NUMBER = 8020;
	public static final int NATO_STOCK_NUMBER = 7001;
	public static final int UN_ECE = 7002;
	public static final int EXPIRATION_DATE_TIME = 7003;
	public static final int APROVAL_NUMBER_0 = 7030;
	public static final int APROVAL_NUMBER_1 = 7031;
	public static final int APROVAL_NUMBER_2 = 7032;
	public static final int APROVAL_NUMBER_3 = 7033;
	public static final int APROVAL_NUMBER_4 = 7034;
	public static final int APROVAL_NUMBER_5 = 7035;
	public static final int APROVAL_NUMBER_6 = 7036;
	public static final int APROVAL_NUMBER_7 = 7037;
	public static final int APROVAL_NUMBER_8 = 7038;
	public static final int APROVAL_NUMBER_9 = 7039;
	public static final int GSRN = 8018;

	public GS1Content() {
	}

	public GS1Content(byte[] gs1Code, Vector applications) {
		// The string value is null and decode hints are 0; the caller's Vector is stored itself,
		// so later changes to it show up in lookups and XML output.
		super(gs1Code, null, 0);
		this.applications = applications;
	}

	/**
	 * Appends the value of the first entry whose ai matches; later duplicates are ignored.
	 * NOT_FOUND is returned when the list is null or empty or holds no entry for gs1AI.
	 */
	public int getGS1AIValue(int gs1AI, StringBuffer applicationString) {
		if (applications == null || applications.isEmpty()) {
			return CV_GS1_PARSER_ERROR_NOT_FOUND;
		}

		for (Enumeration aiEnum = applications.elements(); aiEnum
				.hasMoreElements();) {
			GS1Content.CVGS1AI ai = (GS1Content.CVGS1AI) aiEnum.nextElement();
			if (ai.ai == gs1AI) {
				// Anything already in applicationString is kept; the value is appended after it.
				applicationString.append(ai.value);
				return CV_GS1_PARSER_ERROR_NONE;
			}
		}
		return CV_GS1_PARSER_ERROR_NOT_FOUND;
	}

	public int getGS1CodeParserString(StringBuffer applicationString) {
		// Returns NONE even when there is nothing to render, unlike getGS1AIValue which reports
		// NOT_FOUND; the buffer is left unchanged.
		if (applications == null || applications.isEmpty()) {
			return CV_GS1_PARSER_ERROR_NONE;
		}

		for (Enumeration aiEnum = applications.elements(); aiEnum
				.hasMoreElements();) {
			GS1Content.CVGS1AI ai = (GS1Content.CVGS1AI) aiEnum.nextElement();
			// Each pair becomes "(ai)value" with no separator; (1,"09501101020917") and
			// (10,"AB12") give "(1)09501101020917(10)AB12", the identifier losing its leading zero
			// because it is an int.
			applicationString.append("(" + ai.ai + ")");
			applicationString.append(ai.value);
		}

		return CV_GS1_PARSER_ERROR_NONE;
	}

	/**
	 * get raw buffer
	 */
	public byte[] getGS1Code() {
		// Returns whatever raw bytes Content holds, for the two-argument constructor the gs1Code
		// passed in.
		return getRawBytes();
	}

	/**
	 * get application values
	 */
	public Vector getGS1ApplicationValues() {
		// The live Vector, not a copy; it may be null.
		return applications;
	}

	@Override
	public String getDisplayResult() {
		StringBuffer result = new StringBuffer(50);
		// The buffer is never appended to, so the display text is always empty and the
		// applications are not shown.
		return result.toString();
	}

	/* xml support */
	@Override
	public XmlNodeBase toXml() {
		XmlNodeBase result = super.toXml();
		XmlNodeBase current = result.addCreateSubnode("GS1Content");

		// With a null list no applications node is written; with an empty list an empty
		// applications node is written.
		if (applications != null) {
			XmlNodeBase node, parentNode = current.addCreateSubnode("applications");
			CVGS1AI app;

			for (int i = 0; i < applications.size(); i++) {
				app = (CVGS1AI) applications.elementAt(i);

				node = parentNode.addCreateSubnode("app");
				node.setAttribute("ai", String.valueOf(app.ai));
				// String.valueOf turns a null value into the text "null", which fromXml would then
				// read back as that four-letter string.
				node.setAttribute("value", String.valueOf(app.value));
			}
		}

		return result;
	}

	@Override
	public void fromXml(XmlNodeBase contentXml) {
		super.fromXml(contentXml);

		// read GS1ContentNode
		XmlNodeBase current = contentXml.getSubnodeByName("GS1Content");

		if (current != null) {
			int ai;
			int i, n;

			String aiString;
			XmlNodeBase node, parentNode = current.getSubnodeByName("applications");

			if (parentNode != null) {
				n = parentNode.getSubnodeCount();
				// The list is only replaced when at least one app node exists; otherwise the
				// previous list, null on a new instance, is kept.
				if (n > 0) {
					applications = new Vector();
					for (i = 0; i < n; i++) {
						node = parentNode.getSubnode(i);

						aiString = node.getAttribute("ai");
						String value = node.getAttribute("value");
						// Nodes missing either attribute are skipped without error and the rest
						// keep their order, so first-match lookups behave as before serialisation.
						if (aiString != null && value != null) {
							// A non-numeric ai attribute makes parseInt throw
							// NumberFormatException, leaving applications partly filled.
							ai = Integer.parseInt(aiString);
							applications.addElement(new CVGS1AI(ai, value));
						}
					}
				}
			}
		}
	}
}
