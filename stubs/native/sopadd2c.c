/*
 * STAND-IN, not part of the library: the dialog functions (SOPAD_UID_*) of the pad driver sopadd2c
 * that com.dallavo.opensignatureapi.nsui calls, for the tests. Built by the Maven build with gcc
 * into the test classpath's META-INF/libraries, where the project's LibraryLoader finds it.
 *
 * A dialog is made from a definition (the XML given to NsUiManager) in which
 *   <state name="..." type="N"> ... </state>
 * names a state and its type (Dialog.ST_*), and <variable name="..." value="..."/> inside it a
 * variable of that state with its default value. The dialog starts in the state named as its root.
 * It keeps its current state and each variable's value as a wide string; a name the definition
 * lacks makes the call return false. Ids: states 100 upwards, variables 1000 upwards.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>

#define MAX_DIALOGS 64
#define MAX_STATES 32
#define MAX_VARIABLES 64
#define MAX_NAME 64
#define STATE_ID 100
#define VARIABLE_ID 1000

struct variable {
    wchar_t name[MAX_NAME];
    int state;
    wchar_t *value;
};

struct dialog {
    int states;
    wchar_t state_names[MAX_STATES][MAX_NAME];
    int state_types[MAX_STATES];
    int current;
    int variables;
    struct variable variable[MAX_VARIABLES];
};

static struct dialog *dialogs[MAX_DIALOGS];
static int dialog_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Copies the value of attribute name="..." of the tag from start to end into out. */
static int attribute(const wchar_t *start, const wchar_t *end, const wchar_t *name, wchar_t *out, size_t size)
{
    size_t length = wcslen(name);
    for (const wchar_t *at = start; at + length + 2 < end; at++) {
        if (wcsncmp(at, name, length) == 0 && at[length] == L'=' && at[length + 1] == L'"' && (at == start || at[-1] == L' ')) {
            const wchar_t *value = at + length + 2;
            const wchar_t *close = wcschr(value, L'"');
            if (close == NULL || close > end) {
                return 0;
            }
            size_t count = (size_t) (close - value) < size - 1 ? (size_t) (close - value) : size - 1;
            wcsncpy(out, value, count);
            out[count] = L'\0';
            return 1;
        }
    }
    return 0;
}

static struct dialog *find(int ref)
{
    return ref >= 1 && ref <= dialog_count ? dialogs[ref - 1] : NULL;
}

static int find_state(struct dialog *d, const wchar_t *name)
{
    for (int i = 0; i < d->states; i++) {
        if (wcscmp(d->state_names[i], name) == 0) {
            return i;
        }
    }
    return -1;
}

static struct variable *find_variable(struct dialog *d, int variable_ref)
{
    int index = variable_ref - VARIABLE_ID;
    return d != NULL && index >= 0 && index < d->variables ? &d->variable[index] : NULL;
}

int SOPAD_UID_CreateFromStream(const wchar_t *source, const wchar_t *root)
{
    if (source == NULL || root == NULL) {
        return 0;
    }
    struct dialog *d = calloc(1, sizeof(struct dialog));
    const wchar_t *tag = source;
    while ((tag = wcschr(tag, L'<')) != NULL) {
        const wchar_t *end = wcschr(tag, L'>');
        if (end == NULL) {
            break;
        }
        wchar_t text[16];
        if (wcsncmp(tag, L"<state", 6) == 0 && d->states < MAX_STATES && attribute(tag, end, L"name", d->state_names[d->states], MAX_NAME)) {
            d->state_types[d->states] = attribute(tag, end, L"type", text, 16) ? (int) wcstol(text, NULL, 10) : -1;
            d->states++;
        } else if (wcsncmp(tag, L"<variable", 9) == 0 && d->states > 0 && d->variables < MAX_VARIABLES) {
            struct variable *v = &d->variable[d->variables];
            wchar_t value[1024] = L"";
            if (attribute(tag, end, L"name", v->name, MAX_NAME)) {
                attribute(tag, end, L"value", value, 1024);
                v->state = d->states - 1;
                v->value = wcsdup(value);
                d->variables++;
            }
        }
        tag = end;
    }
    d->current = find_state(d, root);
    pthread_mutex_lock(&lock);
    if (d->current < 0 || dialog_count == MAX_DIALOGS) {
        pthread_mutex_unlock(&lock);
        for (int i = 0; i < d->variables; i++) {
            free(d->variable[i].value);
        }
        free(d);
        return 0;
    }
    dialogs[dialog_count++] = d;
    int ref = dialog_count;
    pthread_mutex_unlock(&lock);
    return ref;
}

int SOPAD_UID_GetStateIdByName(int ref, const wchar_t *name, int *state_ref)
{
    pthread_mutex_lock(&lock);
    struct dialog *d = find(ref);
    int index = d != NULL && name != NULL ? find_state(d, name) : -1;
    if (index >= 0) {
        *state_ref = STATE_ID + index;
    }
    pthread_mutex_unlock(&lock);
    return index >= 0;
}

int SOPAD_UID_GetStateIdByType(int ref, int state_type, int *state_ref)
{
    pthread_mutex_lock(&lock);
    struct dialog *d = find(ref);
    int found = 0;
    for (int i = 0; d != NULL && i < d->states && !found; i++) {
        if (d->state_types[i] == state_type) {
            *state_ref = STATE_ID + i;
            found = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    return found;
}

int SOPAD_UID_SetState(int ref, int state)
{
    pthread_mutex_lock(&lock);
    struct dialog *d = find(ref);
    int ok = d != NULL && state >= STATE_ID && state < STATE_ID + d->states;
    if (ok) {
        d->current = state - STATE_ID;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

int SOPAD_UID_GetState(int ref, int *state_ref)
{
    pthread_mutex_lock(&lock);
    struct dialog *d = find(ref);
    if (d != NULL) {
        *state_ref = STATE_ID + d->current;
    }
    pthread_mutex_unlock(&lock);
    return d != NULL;
}

int SOPAD_UID_StateGetVariableId(int ref, int state_ref, const wchar_t *name, int *variable_ref)
{
    pthread_mutex_lock(&lock);
    struct dialog *d = find(ref);
    int found = 0;
    for (int i = 0; d != NULL && name != NULL && i < d->variables && !found; i++) {
        if (d->variable[i].state == state_ref - STATE_ID && wcscmp(d->variable[i].name, name) == 0) {
            *variable_ref = VARIABLE_ID + i;
            found = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    return found;
}

/* Copies the value with its terminator when buf_size bytes hold it; bytes_needed says how many it takes. */
int SOPAD_UID_VariableGetValue(int ref, int variable_ref, wchar_t *buffer, int buf_size, int *bytes_needed)
{
    pthread_mutex_lock(&lock);
    struct variable *v = find_variable(find(ref), variable_ref);
    int fits = 0;
    if (v != NULL) {
        int needed = (int) ((wcslen(v->value) + 1) * sizeof(wchar_t));
        *bytes_needed = needed;
        fits = needed <= buf_size;
        if (fits) {
            wcscpy(buffer, v->value);
        } else if (buf_size >= (int) sizeof(wchar_t)) {
            buffer[0] = L'\0';
        }
    }
    pthread_mutex_unlock(&lock);
    return fits;
}

int SOPAD_UID_VariableSetValue(int ref, int variable_ref, const wchar_t *value)
{
    pthread_mutex_lock(&lock);
    struct variable *v = find_variable(find(ref), variable_ref);
    if (v != NULL && value != NULL) {
        free(v->value);
        v->value = wcsdup(value);
    }
    pthread_mutex_unlock(&lock);
    return v != NULL && value != NULL;
}
