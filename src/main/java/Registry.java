class Registry {
}
