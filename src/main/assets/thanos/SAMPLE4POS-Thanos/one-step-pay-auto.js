// { "framework": "Vue" }
// Built-in page (one-step-pay-auto): its title until the update server sends the module.
new Vue({
  el: '#root',
  render: function (h) {
    return h('text', { style: { fontSize: '32px', padding: '24px' } }, ['自动一键支付']);
  }
});
