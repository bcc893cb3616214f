/*
 * Stand-in for libBoyEngine, the braille input engine, which can't be had. It reads the plain
 * text model in assets/dict.dat, one entry a line, UTF-8:
 *   <keys> <characters>       the candidates of a sequence of braille keys (digits 0-9)
 *   <character> <characters>  the characters that may follow a character
 * Candidates are paged by the page size InputEngine gives; in full width ASCII characters in
 * the results come out in their full-width forms.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENGINES 16
#define MAX_TYPED 64

typedef struct {
	jchar key[MAX_TYPED];	/* the key sequence, or one character for a prediction */
	int keylen;
	jchar *values;
	int count;
} Entry;

typedef struct {
	Entry *entries;
	int size;
	int page_size;
	int half;
	jchar typed[MAX_TYPED];
	int typedlen;
	int page;
	Entry *match;
} Engine;

static Engine *engines[MAX_ENGINES];

static Engine *engine(jint handle)
{
	return handle > 0 && handle <= MAX_ENGINES ? engines[handle - 1] : NULL;
}

/* Decodes UTF-8 (BMP only) into out; returns the count of UTF-16 units written. */
static int decode(const unsigned char *s, int len, jchar *out, int max)
{
	int n = 0, i = 0;
	while (i < len && n < max) {
		unsigned c = s[i];
		if (c < 0x80) {
			out[n++] = c;
			i += 1;
		} else if ((c & 0xE0) == 0xC0 && i + 1 < len) {
			out[n++] = ((c & 0x1F) << 6) | (s[i + 1] & 0x3F);
			i += 2;
		} else if ((c & 0xF0) == 0xE0 && i + 2 < len) {
			out[n++] = ((c & 0x0F) << 12) | ((s[i + 1] & 0x3F) << 6) | (s[i + 2] & 0x3F);
			i += 3;
		} else {
			i += 1;
		}
	}
	return n;
}

static int is_keys(const jchar *s, int len)
{
	for (int i = 0; i < len; i++)
		if (s[i] < '0' || s[i] > '9')
			return 0;
	return len > 0;
}

static void parse_line(Engine *e, const unsigned char *line, int len)
{
	jchar buf[1024];
	int n = decode(line, len, buf, 1024);
	int sep = 0;
	while (sep < n && buf[sep] != ' ')
		sep++;
	if (sep == 0 || sep >= n - 1 || sep > MAX_TYPED)
		return;
	if (!is_keys(buf, sep) && sep != 1)
		return;
	Entry *entry = &e->entries[e->size++];
	memcpy(entry->key, buf, sep * sizeof(jchar));
	entry->keylen = sep;
	entry->count = 0;
	entry->values = malloc((n - sep) * sizeof(jchar));
	for (int i = sep + 1; i < n; i++)
		if (buf[i] != ' ' && buf[i] != '\r')
			entry->values[entry->count++] = buf[i];
}

static Entry *find(Engine *e, const jchar *key, int len, int keys)
{
	for (int i = 0; i < e->size; i++) {
		Entry *entry = &e->entries[i];
		if (entry->keylen == len && is_keys(entry->key, len) == keys
				&& memcmp(entry->key, key, len * sizeof(jchar)) == 0)
			return entry;
	}
	return NULL;
}

/* The characters from..to of an entry, in the engine's width, joined by ';'. */
static jstring join(JNIEnv *env, Engine *e, const Entry *entry, int from, int to)
{
	if (entry == NULL || from >= to)
		return NULL;
	jchar *out = malloc(2 * (to - from) * sizeof(jchar));
	int n = 0;
	for (int i = from; i < to; i++) {
		jchar c = entry->values[i];
		if (!e->half && c >= 0x21 && c <= 0x7E)
			c += 0xFEE0;
		if (n > 0)
			out[n++] = ';';
		out[n++] = c;
	}
	jstring result = (*env)->NewString(env, out, n);
	free(out);
	return result;
}

/* lineBreak: entries end at line breaks, the only form of model this stand-in reads. */
JNIEXPORT jint JNICALL Java_com_privara_input_InputEngine_doOpen(JNIEnv *env, jclass cls,
		jbyteArray model, jint maxCandidates, jboolean lineBreak)
{
	int slot = 0;
	while (slot < MAX_ENGINES && engines[slot] != NULL)
		slot++;
	if (slot == MAX_ENGINES || maxCandidates <= 0)
		return 0;
	jsize len = (*env)->GetArrayLength(env, model);
	unsigned char *data = malloc(len + 1);
	(*env)->GetByteArrayRegion(env, model, 0, len, (jbyte *) data);
	int lines = 1;
	for (int i = 0; i < len; i++)
		if (data[i] == '\n')
			lines++;
	Engine *e = calloc(1, sizeof(Engine));
	e->entries = calloc(lines, sizeof(Entry));
	e->page_size = maxCandidates;
	e->half = 1;
	for (int start = 0, i = 0; i <= len; i++) {
		if (i == len || data[i] == '\n') {
			parse_line(e, data + start, i - start);
			start = i + 1;
		}
	}
	free(data);
	if (e->size == 0) {
		free(e->entries);
		free(e);
		return 0;
	}
	engines[slot] = e;
	return slot + 1;
}

JNIEXPORT jboolean JNICALL Java_com_privara_input_InputEngine_doInput(JNIEnv *env, jclass cls,
		jint handle, jint key)
{
	Engine *e = engine(handle);
	if (e == NULL || key < 0 || key > 9 || e->typedlen == MAX_TYPED)
		return JNI_FALSE;
	e->typed[e->typedlen++] = '0' + key;
	e->page = 0;
	e->match = find(e, e->typed, e->typedlen, 1);
	return e->match != NULL;
}

/* The page a result index asks for, from the current one: 1 the next, 2 the previous, else it. */
static int step_of(jint index)
{
	return index == 1 ? 1 : index == 2 ? -1 : 0;
}

static int has_page(Engine *e, int step)
{
	if (e->match == NULL)
		return 0;
	int page = e->page + step;
	return page >= 0 && page * e->page_size < e->match->count;
}

JNIEXPORT jboolean JNICALL Java_com_privara_input_InputEngine_doHasResult(JNIEnv *env, jclass cls,
		jint handle, jint index)
{
	Engine *e = engine(handle);
	return e != NULL && has_page(e, step_of(index));
}

JNIEXPORT jstring JNICALL Java_com_privara_input_InputEngine_doGetResult(JNIEnv *env, jclass cls,
		jint handle, jint index)
{
	Engine *e = engine(handle);
	if (e == NULL || e->match == NULL)
		return NULL;
	int step = step_of(index);
	if (has_page(e, step))
		e->page += step;
	int from = e->page * e->page_size;
	int to = from + e->page_size;
	return join(env, e, e->match, from, to < e->match->count ? to : e->match->count);
}

JNIEXPORT jstring JNICALL Java_com_privara_input_InputEngine_doPredict(JNIEnv *env, jclass cls,
		jint handle, jchar c)
{
	Engine *e = engine(handle);
	if (e == NULL)
		return NULL;
	Entry *entry = find(e, &c, 1, 0);
	return entry == NULL ? NULL : join(env, e, entry, 0, entry->count);
}

JNIEXPORT void JNICALL Java_com_privara_input_InputEngine_doReset(JNIEnv *env, jclass cls, jint handle)
{
	Engine *e = engine(handle);
	if (e != NULL) {
		e->typedlen = 0;
		e->page = 0;
		e->match = NULL;
	}
}

JNIEXPORT void JNICALL Java_com_privara_input_InputEngine_doSetHalf(JNIEnv *env, jclass cls,
		jint handle, jboolean half)
{
	Engine *e = engine(handle);
	if (e != NULL)
		e->half = half;
}
