// Stand-in for the native detector library "bb_detector_jni" (libbb_detector_jni.so) that
// com.ixbemex.bee2bee.BBDetectorJNI loads; the maker's library is not in the source. It keeps the
// frame size and detection square from init, reads the luminance of that square of each NV21
// frame with zxing-cpp (Debian libzxing-dev) and answers with DetectedContent XML. QR code, Data
// Matrix and the 1D barcodes are read; the maker's own symbologies (flags 1 and 0x20) are not.
//
// Build: g++ -std=c++17 -O2 -shared -fPIC -DZX_USE_UTF8 -I$JAVA_HOME/include
//        -I$JAVA_HOME/include/linux -o libbb_detector_jni.so bb_detector_jni.cpp -lZXing

#include <jni.h>

#include <ZXing/ReadBarcode.h>

#include <cstdint>
#include <mutex>
#include <string>
#include <vector>

namespace {

// decoder flags of BBDetectorJNI
const int CV_DETECTOR_DATAMATRIX = 1 << 1;
const int CV_DETECTOR_QRCODE = 1 << 3;
const int CV_DETECTOR_BARCODE = 1 << 4;

// what init keeps: frame size and detection square
struct Detector {
	int width;
	int height;
	int left;
	int top;
	int rectWidth;
	int rectHeight;
};

// data_pointer is an int, so it holds a slot number here: slot + 1, 0 for none
std::vector<Detector*> detectors;
std::mutex detectorsLock;

jfieldID dataPointerField(JNIEnv* env, jobject self)
{
	return env->GetFieldID(env->GetObjectClass(self), "data_pointer", "I");
}

// Looks up the detector of this object; copies it out so a concurrent cleanup can't free it under us.
bool getDetector(JNIEnv* env, jobject self, Detector& out)
{
	int slot = env->GetIntField(self, dataPointerField(env, self)) - 1;
	std::lock_guard<std::mutex> guard(detectorsLock);
	if (slot < 0 || slot >= (int)detectors.size() || detectors[slot] == nullptr)
		return false;
	out = *detectors[slot];
	return true;
}

ZXing::BarcodeFormats formatsOf(int flags)
{
	using ZXing::BarcodeFormat;
	ZXing::BarcodeFormats formats;
	if (flags & CV_DETECTOR_QRCODE)
		formats |= BarcodeFormat::QRCode;
	if (flags & CV_DETECTOR_DATAMATRIX)
		formats |= BarcodeFormat::DataMatrix;
	if (flags & CV_DETECTOR_BARCODE)
		formats |= BarcodeFormat::EAN13 | BarcodeFormat::EAN8 | BarcodeFormat::UPCA | BarcodeFormat::UPCE
				| BarcodeFormat::Code128 | BarcodeFormat::Code39 | BarcodeFormat::ITF;
	return formats;
}

// numbers of content/BarcodeFormat.java
int barcodeFormatOf(ZXing::BarcodeFormat format)
{
	using ZXing::BarcodeFormat;
	switch (format) {
	case BarcodeFormat::QRCode: return 1;
	case BarcodeFormat::DataMatrix: return 2;
	case BarcodeFormat::UPCE: return 3;
	case BarcodeFormat::UPCA: return 4;
	case BarcodeFormat::EAN8: return 5;
	case BarcodeFormat::EAN13: return 6;
	case BarcodeFormat::Code128: return 7;
	case BarcodeFormat::Code39: return 8;
	case BarcodeFormat::ITF: return 9;
	default: return 0;
	}
}

// XML text and attribute escaping; control characters become character references
std::string xmlEscape(const std::string& text)
{
	std::string out;
	for (unsigned char c : text) {
		switch (c) {
		case '&': out += "&amp;"; break;
		case '<': out += "&lt;"; break;
		case '>': out += "&gt;"; break;
		case '"': out += "&quot;"; break;
		default:
			if (c < 0x20 && c != '\t' && c != '\n')
				out += "&#" + std::to_string(c) + ";";
			else
				out += (char)c;
		}
	}
	return out;
}

std::string base64(const uint8_t* data, size_t len)
{
	static const char alphabet[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	std::string out;
	for (size_t i = 0; i < len; i += 3) {
		uint32_t n = data[i] << 16;
		if (i + 1 < len)
			n |= data[i + 1] << 8;
		if (i + 2 < len)
			n |= data[i + 2];
		out += alphabet[(n >> 18) & 63];
		out += alphabet[(n >> 12) & 63];
		out += i + 1 < len ? alphabet[(n >> 6) & 63] : '=';
		out += i + 2 < len ? alphabet[n & 63] : '=';
	}
	return out;
}

// Content XML as content/DetectedContent.java toXml writes it; barcodeFormat 0: nothing found
std::string contentXml(int barcodeFormat, int averageLuminosity, const ZXing::Result* result)
{
	std::string xml = "<Content type=\"DetectedContent\" decode_hints=\"0\">";
	if (result != nullptr) {
		std::vector<uint8_t> bytes(result->bytes().begin(), result->bytes().end());
		// GS1 data (symbology identifiers ]d2, ]Q3, ]C1) starts with FNC1, and its fields are
		// separated by FNC1; the app reads FNC1 as the Data Matrix codeword 232 (0xE8).
		std::string id = result->symbologyIdentifier();
		if (id == "]d2" || id == "]Q3" || id == "]C1") {
			for (uint8_t& b : bytes)
				if (b == 0x1D)
					b = 0xE8;
			bytes.insert(bytes.begin(), 0xE8);
		}
		xml += "<string_value>" + xmlEscape(result->text()) + "</string_value>";
		xml += "<raw_bytes>" + base64(bytes.data(), bytes.size()) + "</raw_bytes>";
	}
	xml += "<DetectedContent barcode_format=\"" + std::to_string(barcodeFormat)
			+ "\" average_luminosity=\"" + std::to_string(averageLuminosity) + "\"/></Content>";
	return xml;
}

// The XML is UTF-8; NewStringUTF wants modified UTF-8, so java.lang.String decodes it.
jstring toJavaString(JNIEnv* env, const std::string& text)
{
	jbyteArray bytes = env->NewByteArray((jsize)text.size());
	env->SetByteArrayRegion(bytes, 0, (jsize)text.size(), (const jbyte*)text.data());
	jclass stringClass = env->FindClass("java/lang/String");
	jmethodID ctor = env->GetMethodID(stringClass, "<init>", "([BLjava/lang/String;)V");
	return (jstring)env->NewObject(stringClass, ctor, bytes, env->NewStringUTF("UTF-8"));
}

} // namespace

extern "C" {

// init(width, height, rectLeft, rectTop, rectWidth, rectHeight, 8): 0 on success, -1 on a square
// that does not lie in the frame.
JNIEXPORT jint JNICALL Java_com_ixbemex_bee2bee_BBDetectorJNI_init(JNIEnv* env, jobject self, jint width,
		jint height, jint left, jint top, jint rectWidth, jint rectHeight, jint)
{
	if (width <= 0 || height <= 0 || left < 0 || top < 0 || rectWidth <= 0 || rectHeight <= 0
			|| left + rectWidth > width || top + rectHeight > height)
		return -1;
	jfieldID field = dataPointerField(env, self);
	int slot = env->GetIntField(self, field) - 1;
	std::lock_guard<std::mutex> guard(detectorsLock);
	if (slot < 0 || slot >= (int)detectors.size() || detectors[slot] == nullptr) {
		for (slot = 0; slot < (int)detectors.size() && detectors[slot] != nullptr; slot++)
			;
		if (slot == (int)detectors.size())
			detectors.push_back(nullptr);
		detectors[slot] = new Detector();
	}
	*detectors[slot] = Detector{width, height, left, top, rectWidth, rectHeight};
	env->SetIntField(self, field, slot + 1);
	return 0;
}

// detect(frame, flags): frame is the NV21 preview, its first width*height bytes the Y plane.
JNIEXPORT jstring JNICALL Java_com_ixbemex_bee2bee_BBDetectorJNI_detect(JNIEnv* env, jobject self,
		jbyteArray frame, jint flags)
{
	Detector d;
	if (!getDetector(env, self, d) || frame == nullptr
			|| env->GetArrayLength(frame) < (jsize)d.width * d.height)
		return toJavaString(env, contentXml(0, 0, nullptr));

	jbyte* bytes = env->GetByteArrayElements(frame, nullptr);
	ZXing::ImageView square = ZXing::ImageView((const uint8_t*)bytes, d.width, d.height, ZXing::ImageFormat::Lum)
			.cropped(d.left, d.top, d.rectWidth, d.rectHeight);

	long sum = 0;
	for (int y = 0; y < square.height(); y++)
		for (int x = 0; x < square.width(); x++)
			sum += *square.data(x, y);
	int averageLuminosity = (int)(sum / ((long)square.width() * square.height()));

	std::string xml;
	ZXing::BarcodeFormats formats = formatsOf(flags);
	// an empty format set would mean "all formats" to zxing
	if (formats.empty()) {
		xml = contentXml(0, averageLuminosity, nullptr);
	} else {
		ZXing::DecodeHints hints;
		hints.setFormats(formats);
		hints.setTryHarder(true);
		hints.setTryRotate(true);
		ZXing::Result result = ZXing::ReadBarcode(square, hints);
		int barcodeFormat = result.isValid() ? barcodeFormatOf(result.format()) : 0;
		xml = contentXml(barcodeFormat, averageLuminosity, barcodeFormat != 0 ? &result : nullptr);
	}
	env->ReleaseByteArrayElements(frame, bytes, JNI_ABORT);
	return toJavaString(env, xml);
}

// cleanup(): frees what init made; 0, or -1 when there was nothing to free.
JNIEXPORT jint JNICALL Java_com_ixbemex_bee2bee_BBDetectorJNI_cleanup(JNIEnv* env, jobject self)
{
	jfieldID field = dataPointerField(env, self);
	int slot = env->GetIntField(self, field) - 1;
	env->SetIntField(self, field, 0);
	std::lock_guard<std::mutex> guard(detectorsLock);
	if (slot < 0 || slot >= (int)detectors.size() || detectors[slot] == nullptr)
		return -1;
	delete detectors[slot];
	detectors[slot] = nullptr;
	return 0;
}

}
