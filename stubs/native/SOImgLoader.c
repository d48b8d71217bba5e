/*
 * STAND-IN, not part of the library: the vendor's image loader SOImgLoader, which uploads images
 * into a colour pad's slots, with the functions ImageUploadMessageHandler calls, for the tests.
 * Built by the Maven build with gcc into the test classpath's META-INF/libraries.
 *
 * The pads plugged in are read from the environment variable STANDIN_PADS (';'-separated
 * "port/pid/serial/model name"); an uploaded image is stored as "<serial>-image<slot>.png" in
 * STANDIN_DIR (default /tmp), the folder where the pad stand-in shows its display.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 5

static char serial[256];
static unsigned char *images[SLOTS];
static int sizes[SLOTS];

void DeInitialize(void)
{
    for (int slot = 0; slot < SLOTS; slot++) {
        free(images[slot]);
        images[slot] = NULL;
    }
    serial[0] = '\0';
}

void Initialize(void)
{
    DeInitialize();
}

/* Selects the pad by its serial number; returns how many plugged pads have it. */
int SetPadInformation(const char *info, int required_capture)
{
    const char *pads = getenv("STANDIN_PADS");
    int count = 0;
    size_t length = strlen(info);
    for (const char *pad = pads; pad != NULL && *pad != '\0'; pad = strchr(pad, ';') ? strchr(pad, ';') + 1 : NULL) {
        const char *at = strchr(pad, '/');
        at = at ? strchr(at + 1, '/') : NULL;
        if (at != NULL && strncmp(at + 1, info, length) == 0 && at[1 + length] == '/') {
            count++;
        }
    }
    if (count > 0) {
        snprintf(serial, sizeof serial, "%s", info);
    }
    return count;
}

/* Takes the encoded image for the slot. */
int SetImageOption2(int slot, int encoding, const void *data, int size)
{
    if (slot < 1 || slot >= SLOTS || data == NULL || size <= 0) {
        return 0;
    }
    free(images[slot]);
    images[slot] = malloc(size);
    memcpy(images[slot], data, size);
    sizes[slot] = size;
    return 1;
}

/* Writes every image taken into the selected pad. */
int Start2Upload(int sign, int real_time)
{
    if (serial[0] == '\0') {
        return 0;
    }
    const char *dir = getenv("STANDIN_DIR");
    for (int slot = 1; slot < SLOTS; slot++) {
        if (images[slot] == NULL) {
            continue;
        }
        char path[4096];
        snprintf(path, sizeof path, "%s/%s-image%d.png", dir ? dir : "/tmp", serial, slot);
        FILE *file = fopen(path, "wb");
        if (file == NULL || fwrite(images[slot], 1, sizes[slot], file) != (size_t) sizes[slot]) {
            if (file != NULL) {
                fclose(file);
            }
            return 0;
        }
        fclose(file);
    }
    return 1;
}
