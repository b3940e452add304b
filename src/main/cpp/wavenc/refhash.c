/*
 * The reference file (index.hsh), mapped read-only: back-to-back blocks of big-endian ints laid
 * out as com.velvivio.wavencjava.ReferenceHash reads them.
 */
#include <fcntl.h>
#include <stdlib.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>

#include "wavenc.h"

#define REFHASH_SIGNATURE 0xda7aba5eu
#define REFHASH_VERSION 1
#define REFHASH_HEADER_INTS 8

static unsigned int be32(const unsigned int *p)
{
    const unsigned char *b = (const unsigned char *)p;
    return (unsigned int)b[0] << 24 | (unsigned int)b[1] << 16 | (unsigned int)b[2] << 8 | b[3];
}

refhash_map *refhash_mmap(const char *refhash_path)
{
    if (refhash_path == NULL) {
        return NULL;
    }
    refhash_map *map = calloc(1, sizeof(refhash_map));
    if (map == NULL) {
        return NULL;
    }
    struct stat st;
    map->fd = open(refhash_path, O_RDONLY);
    if (map->fd < 0 || fstat(map->fd, &st) != 0 || st.st_size == 0) {
        refhash_munmap(map);
        return NULL;
    }
    map->file_size = (size_t)st.st_size;
    map->base = mmap(NULL, map->file_size, PROT_READ, MAP_PRIVATE, map->fd, 0);
    if (map->base == MAP_FAILED) {
        map->base = NULL;
        refhash_munmap(map);
        return NULL;
    }
    return map;
}

void refhash_munmap(refhash_map *map)
{
    if (map == NULL) {
        return;
    }
    if (map->base != NULL) {
        munmap(map->base, map->file_size);
    }
    if (map->fd >= 0) {
        close(map->fd);
    }
    free(map);
}

bool refhash_load(refhash *rh, void *refhash_mmap)
{
    unsigned int *p = refhash_mmap;
    rh->base = p;
    rh->signature = be32(&p[0]);
    rh->version = be32(&p[1]);
    rh->length = be32(&p[2]);
    rh->duration = be32(&p[3]);
    rh->numerator = be32(&p[4]);
    rh->denominator = be32(&p[5]);
    rh->max_value_count = be32(&p[6]);
    rh->entry_count = be32(&p[7]);
    rh->first_entry = p + REFHASH_HEADER_INTS;
    rh->first_block = rh->first_entry + 2 * (size_t)rh->entry_count;
    return rh->signature == REFHASH_SIGNATURE && rh->version == REFHASH_VERSION
            && (int)rh->length >= REFHASH_HEADER_INTS * 4 && (int)rh->max_value_count >= 0
            && rh->denominator != 0
            && (size_t)(rh->first_block - rh->base) <= rh->length / 4;
}

void *refhash_next(refhash *rh)
{
    return rh->base + rh->length / 4;
}

double refhash_rate(refhash *rh)
{
    return (1.0 * rh->numerator) / rh->denominator;
}

int refhash_find(refhash *rh, unsigned int key, unsigned int **offset)
{
    // Binary search over the sorted keys, compared as Java ints.
    unsigned int i = 0;
    unsigned int j = rh->entry_count;
    while (i < j) {
        unsigned int k = i + ((j - i) >> 1);
        int l = (int)be32(&rh->first_entry[k * 2]);
        if ((int)key < l) {
            j = k;
        } else if ((int)key > l) {
            i = k + 1;
        } else {
            unsigned int name_offset = be32(&rh->first_entry[k * 2 + 1]);
            unsigned int *list = rh->first_block + name_offset / 4;
            unsigned int *end = rh->base + rh->length / 4;
            if (list >= end) {
                return 0;
            }
            unsigned int time_count = be32(list);
            // A list longer than the header allows, or past the block, counts as not found.
            if (time_count > rh->max_value_count || time_count > (size_t)(end - list - 1)) {
                return 0;
            }
            *offset = list + 1;
            return (int)time_count;
        }
    }
    return 0;
}
